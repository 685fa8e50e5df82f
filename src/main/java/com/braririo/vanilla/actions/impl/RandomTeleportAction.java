package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * "Teletrasporto" — moves the target to a random safe spot within a radius that
 * scales with {@code quantity} (at least 5 blocks, up to 100).
 *
 * <p>A random candidate must have free feet/head space AND solid ground under it,
 * otherwise the player would land inside a block or fall. If no safe candidate is
 * found after a few attempts, the teleport is skipped for that target.
 */
public final class RandomTeleportAction implements VanillaAction {

    private static final int MIN_RADIUS = 5;
    private static final int ATTEMPTS = 24;

    @Override
    public String label() {
        return "Teletrasporto";
    }

    @Override
    public int maxQuantity() {
        return 100;
    }

    @Override
    public void run(ActionContext context) {
        // Quantity below 5 still uses a radius of 5; quantity 100 gives a square of ±100 blocks.
        int radius = Math.max(MIN_RADIUS, context.quantity());
        for (Player target : context.targets()) {
            Location destination = findSafeSpot(target.getLocation(), radius);
            if (destination != null) {
                target.teleport(destination);
            }
        }
    }

    /** Returns a random {@code Location} ready to stand on, or {@code null} if none found. */
    private static Location findSafeSpot(Location origin, int radius) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Gives up after 24 random picks, so the search time is bounded even in solid terrain.
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            Location candidate = origin.clone().add(
                    random.nextDouble(-radius, radius),
                    random.nextInt(-4, 5), // a little vertical scatter too
                    random.nextDouble(-radius, radius));

            boolean feetFree = candidate.getBlock().isPassable();
            boolean headFree = candidate.clone().add(0, 1, 0).getBlock().isPassable();
            // Solid ground is checked as "not passable", so blocks such as water or grass count as
            // empty.
            boolean groundSolid = !candidate.clone().add(0, -1, 0).getBlock().isPassable();
            if (feetFree && headFree && groundSolid) {
                // Keep the player's facing direction.
                candidate.setYaw(origin.getYaw());
                candidate.setPitch(origin.getPitch());
                return candidate;
            }
        }
        return null;
    }
}
