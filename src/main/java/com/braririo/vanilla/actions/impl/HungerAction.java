/*
 * For each target, zeroes saturation and lowers the food level by quantity, never below zero.
 */
package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import org.bukkit.entity.Player;

/** "Fame" — drains the target's food level. */
public final class HungerAction implements VanillaAction {

    @Override
    public String label() {
        return "Fame";
    }

    @Override public int maxQuantity() { return 20; }

    @Override
    public void run(ActionContext context) {
        for (Player target : context.targets()) {
            target.setSaturation(0f); // drain saturation first...
            // Example: food 6 and quantity 10 give -4, clamped to 0.
            target.setFoodLevel(Math.max(0, target.getFoodLevel() - context.quantity()));
        }
    }
}
