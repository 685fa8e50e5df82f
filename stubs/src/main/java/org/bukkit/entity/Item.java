// Stand-in for Paper 1.21.10's org.bukkit.entity.Item: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
