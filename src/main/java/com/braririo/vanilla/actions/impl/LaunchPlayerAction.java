package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import org.bukkit.entity.Player;

/**
 * "Lancio in aria" — sends the target airborne by setting their vertical velocity;
 * the quantity scales how hard they are launched.
 */
public final class LaunchPlayerAction implements VanillaAction {

    private static final double BASE_PUSH = 0.4;
    private static final double PUSH_PER_UNIT = 0.15;

    @Override
    public String label() {
        return "Lancio in aria";
    }

    @Override public int maxQuantity() { return 10; }

    @Override
    public void run(ActionContext context) {
        // The push grows with quantity: 1 gives 0.55, 10 gives 1.9. Only the Y component is
        // replaced, so horizontal motion is kept.
        double push = BASE_PUSH + PUSH_PER_UNIT * context.quantity();
        for (Player target : context.targets()) {
            target.setVelocity(target.getVelocity().setY(push));
        }
    }
}
