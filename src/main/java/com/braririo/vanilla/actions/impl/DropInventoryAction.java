/*
 * For each target, collects the indices of storage slots holding a real item, shuffles them, and
 * empties up to quantity of those slots, dropping each removed stack at the player's location.
 * Only slots returned by getStorageContents are ever picked.
 */
package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * "Oggetti a terra" — picks {@code quantity} random filled inventory slots and drops
 * the stacks in them on the ground.
 */
public final class DropInventoryAction implements VanillaAction {

    @Override
    public String label() {
        return "Oggetti a terra";
    }

    @Override public int maxQuantity() { return 9; }

    @Override
    public void run(ActionContext context) {
        for (Player target : context.targets()) {
            PlayerInventory inventory = target.getInventory();

            List<Integer> filledSlots = new ArrayList<>();
            ItemStack[] storage = inventory.getStorageContents();
            for (int slot = 0; slot < storage.length; slot++) {
                // Null and air both count as empty, so only actual stacks become candidates.
                if (storage[slot] != null && !storage[slot].getType().isAir()) {
                    filledSlots.add(slot);
                }
            }

            Collections.shuffle(filledSlots);
            // Capping at the filled count keeps the loop inside the list: quantity 9 with 3 filled
            // slots drops exactly 3, and an empty inventory drops nothing.
            int toDrop = Math.min(context.quantity(), filledSlots.size());
            for (int i = 0; i < toDrop; i++) {
                int slot = filledSlots.get(i);
                ItemStack item = inventory.getItem(slot);
                // The slot is cleared before dropping so the stack moves to the ground rather than
                // existing twice.
                inventory.setItem(slot, null);
                target.getWorld().dropItemNaturally(target.getLocation(), item);
            }
        }
    }
}
