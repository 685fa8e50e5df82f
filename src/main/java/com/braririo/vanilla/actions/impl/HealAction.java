/*
 * Raises each target's health by two points per quantity unit, clamped to the player's maximum
 * health attribute.
 */
package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/** "Cura" — restores one heart per unit of quantity (capped at max health). */
public final class HealAction implements VanillaAction {

    @Override
    public String label() {
        return "Cura";
    }

    @Override public int maxQuantity() { return 10; }

    @Override
    public void run(ActionContext context) {
        for (Player target : context.targets()) {
            AttributeInstance maxHealth =
                    target.getAttribute(Attribute.MAX_HEALTH);
            // Falls back to 20 points when the attribute is absent.
            double max = maxHealth != null ? maxHealth.getValue() : 20.0;
            // Example: health 15 and quantity 4 give 23, which the next line clamps to a maximum
            // of 20.
            double healed = target.getHealth() + context.quantity() * 2.0; // 1..10 -> +2..+20
            target.setHealth(Math.min(healed, max));
        }
    }
}
