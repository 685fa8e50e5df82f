// Stand-in for the Paper server's player inventory: 36 storage slots, 4 armour slots and the off-hand.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class InventoryImpl implements PlayerInventory {
    private final ItemStack[] slots = new ItemStack[41];

    @Override public ItemStack getItem(int index) { return slots[index]; }

    @Override public void setItem(int index, ItemStack item) { slots[index] = item; }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int remaining = item.getAmount();
            for (int slot = 0; slot < 36 && remaining > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(item)) {
                    int moved = Math.min(remaining, item.getMaxStackSize() - slots[slot].getAmount());
                    if (moved > 0) {
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        remaining -= moved;
                    }
                }
            }
            for (int slot = 0; slot < 36 && remaining > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = item.clone();
                    slots[slot].setAmount(Math.min(remaining, item.getMaxStackSize()));
                    remaining -= slots[slot].getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override public ItemStack[] getContents() { return slots.clone(); }

    @Override public ItemStack[] getStorageContents() { return Arrays.copyOfRange(slots, 0, 36); }

    @Override public void setStorageContents(ItemStack[] items) {
        if (items.length > 36) throw new IllegalArgumentException("Invalid inventory size (" + items.length + ")");
        Arrays.fill(slots, 0, 36, null);
        System.arraycopy(items, 0, slots, 0, items.length);
    }

    @Override public void clear() { Arrays.fill(slots, null); }

    @Override public void setArmorContents(ItemStack[] items) {
        Arrays.fill(slots, 36, 40, null);
        if (items != null) System.arraycopy(items, 0, slots, 36, Math.min(4, items.length));
    }

    @Override public void setItemInOffHand(ItemStack item) { slots[40] = item; }
}
