package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * "Fulmine" — strikes the target {@code quantity} times, a few ticks apart so the
 * bolts read as a thunderstorm rather than one flash.
 */
public final class LightningAction implements VanillaAction {

    private static final long DELAY_TICKS = 6L;

    @Override
    public String label() {
        return "Fulmine";
    }

    @Override
    public void run(ActionContext context) {
        // Strike i is scheduled at i × 6 ticks; 5 strikes span ticks 0 to 24.
        for (int i = 0; i < context.quantity(); i++) {
            Bukkit.getScheduler().runTaskLater(context.plugin(), () -> {
                for (Player target : context.targets()) {
                    // Each strike checks the player again, since they may leave between strikes.
                    if (target.isOnline()) {
                        target.getWorld().strikeLightning(target.getLocation());
                    }
                }
            }, i * DELAY_TICKS);
        }
    }
}
