package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;

/**
 * Drops {@code quantity} live TNT a few blocks above the target. A positive
 * {@code power} sets the explosion yield (capped), so a bigger donation hits harder.
 */
public final class TntRainAction implements VanillaAction {

    /** How far around the target the TNT can land, so it is dramatic but still hits them. */
    private static final double SPREAD = 4.0;
    /** Height above the target the TNT is spawned at, so it has time to fall and be seen. */
    private static final double HEIGHT = 12.0;
    /** Fuse length, in ticks (2.5 seconds). */
    private static final int FUSE_TICKS = 50;
    /** Upper bound on the explosion yield. */
    private static final float MAX_YIELD = 10f;

    @Override
    public String label() {
        return "Pioggia TNT";
    }

    @Override
    public int maxQuantity() {
        return 20;
    }

    @Override
    public void run(ActionContext context) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (Player target : context.targets()) {
            for (int i = 0; i < context.quantity(); i++) {
                // The TNT is spawned 12 blocks up, within ±4 blocks horizontally, and the 50-tick
                // fuse gives it time to fall.
                Location spawn = target.getLocation().clone().add(
                        random.nextDouble(-SPREAD, SPREAD),
                        HEIGHT,
                        random.nextDouble(-SPREAD, SPREAD));
                TNTPrimed tnt = target.getWorld().spawn(spawn, TNTPrimed.class);
                tnt.setFuseTicks(FUSE_TICKS);
                // A power of zero or below keeps the default yield; a positive power is capped at
                // 10.
                if (context.power() > 0) {
                    tnt.setYield(Math.min(context.power(), MAX_YIELD));
                }
            }
        }
    }
}
