/*
 * Copies each target's storage contents into a list, shuffles it, and writes it back, so the same
 * stacks land in random storage slots.
 */
package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** "Inventario mescolato" — shuffles the storage contents of the target's inventory. */
public final class ShuffleInventoryAction implements VanillaAction {

    @Override
    public String label() {
        return "Inventario mescolato";
    }

    @Override
    public void run(ActionContext context) {
        for (Player target : context.targets()) {
            // Null entries stay in the list, so empty slots move too and the array written back
            // keeps its original length.
            List<ItemStack> contents = new ArrayList<>(Arrays.asList(target.getInventory().getStorageContents()));
            Collections.shuffle(contents);
            target.getInventory().setStorageContents(contents.toArray(new ItemStack[0]));
        }
    }
}
