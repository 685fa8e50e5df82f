// Stand-in for Paper 1.21.10's org.bukkit.inventory.PlayerInventory: only the members this plugin (or its stand-in server) uses.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    void setArmorContents(ItemStack[] items);

    void setItemInOffHand(ItemStack item);
}
