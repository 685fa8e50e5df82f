package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Gives the target a stack of a fixed material. A single type parameterized per
 * material keeps each "oggetto" action trivially shallow. Overflow is dropped at the
 * player's feet so nothing is ever lost.
 */
public final class GiveItemAction implements VanillaAction {

    private final Material material;
    private final String label;

    public GiveItemAction(Material material, String label) {
        this.material = material;
        this.label = label;
    }

    @Override
    public String label() {
        return label;
    }

    @Override
    public void run(ActionContext context) {
        for (Player target : context.targets()) {
            // The stack size is the donation quantity. Overflow beyond the inventory comes back
            // from addItem.
            ItemStack stack = new ItemStack(material, context.quantity());
            // addItem returns whatever did not fit — drop it rather than vanishing it.
            target.getInventory().addItem(stack).values()
                    .forEach(leftover -> target.getWorld().dropItemNaturally(target.getLocation(), leftover));
        }
    }
}
