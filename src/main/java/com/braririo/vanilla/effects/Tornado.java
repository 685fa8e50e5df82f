package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.PluginHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * A tornado that chases the player. For 30 seconds a wind column drifts slowly towards the
 * target under a thunderstorm, with a countdown bar. As it spins, it lifts nearby entities into
 * the air, and when it reaches the target it throws them away.
 *
 * It has physical effects:
 * <ul>
 *   <li>it tears up blocks: a few blocks around it become falling blocks thrown high and
 *       sideways by the wind;</li>
 *   <li>it doesn't tear up the active prison cell, containers or blocks too hard
 *       (obsidian and the like);</li>
 *   <li>over water it sprays water around its base;</li>
 *   <li>at the end the falling blocks still in the air are removed and the previous weather
 *       is restored.</li>
 * </ul>
 */
public final class Tornado {

    /** Visible duration: 30 seconds = 600 ticks. */
    private static final int DURATION_SECONDS = 30;

    /** Column height above the point on the ground. */
    private static final double HEIGHT = 80.0;
    /** Widest radius (to the top of the cone). */
    private static final double RADIUS = 15.0;

    /** Crawling speed (blocks/tick): very slow. */
    private static final double DRIFT_SPEED = 0.13;
    /** How much it turns towards the target each tick. */
    private static final double TURN_RATE = 0.06;

    /** Throw distance in blocks once the target is caught. */
    private static final double LAUNCH_BLOCKS = 50.0;
    /** Distance at which the tornado catches the target. */
    private static final double CATCH_DISTANCE = 4.5;

    /* --- Physical effects. --- */

    /** At most how many blocks are torn per pulse (not all at once: over the seconds). */
    private static final int BLOCKS_PER_PULSE = 12;
    /** Horizontal radius around the tornado's base within which it can tear blocks. */
    private static final double TEAR_RADIUS = 7.0;
    /** How high above its base it can take blocks from. */
    private static final int TEAR_HEIGHT = 12;
    /** Below its base: covers the slight slope of the ground under the cone. */
    private static final int TEAR_DEPTH = 2;
    /** Blocks with at least this blast resistance (obsidian and the like) are never torn. */
    private static final float BLAST_PROOF = 1200.0f;
    /** Attempts to find blocks to carry per scan (cheap scanning). */
    private static final int TEAR_ATTEMPTS = 48;

    /* --- Spiral pull ("whirl"): each entity orbits the funnel, is drawn weakly towards the axis
       and lifted. --- */

    /** Horizontal radius within which it pulls entities. */
    private static final double WHIRL_RADIUS = 12.0;
    /** Upward push at the centre, fading with distance. */
    private static final double WHIRL_LIFT = 0.42;
    /** Tangential push around the funnel (orbit). */
    private static final double WHIRL_SPIN = 0.55;
    /** Weak suction towards the spin axis. */
    private static final double WHIRL_PULL = 0.35;
    /** Speed cap so the pull never flings anyone uncontrollably. */
    private static final double WHIRL_MAX_SPEED = 2.0;

    /** Vertical spacing of the funnel particles. */
    private static final double PARTICLE_STEP = 0.75;

    private Tornado() {
    }

    /**
     * Summons the tornado near {@code target}: 8-14 blocks along X, on the ground, with the
     * countdown bar on screen.
     *
     * @param target the player to chase.
     */
    public static void spawn(Player target) {
        // The start point is always +8 to +14 on X, with -6 to +6 on Z, so the tornado appears on
        // the positive-X side of the target.
        ThreadLocalRandom rnd = ThreadLocalRandom.current();

        /* A few blocks away, starting on the ground. */
        Location center = target.getLocation().clone().add(
                rnd.nextDouble(8.0, 14.0),
                0,
                rnd.nextDouble(-6.0, 6.0));
        // One block above the highest block in the column, so the base sits on the surface, above
        // water or leaves as well.
        center.setY(center.getWorld().getHighestBlockYAt(center) + 1);

        CountdownBar bar = CountdownBar.seconds("Tornado",
                BossBar.Color.WHITE, DURATION_SECONDS, null);

        /* The spawned falling blocks: at the end of the effect we make them disappear, otherwise
           some would remain floating in the world. */
        List<FallingBlock> debris = new ArrayList<>();

        /* Storm for the duration, remembering the previous state to restore it later. */
        World world = center.getWorld();
        boolean hadStorm = world.hasStorm();
        boolean hadThunder = world.isThundering();
        // The weather is restored even if it changed during the effect: whatever was set in
        // between is overwritten by the saved values.
        int previousWeatherDuration = world.getWeatherDuration();
        world.setStorm(true);
        world.setThundering(true);
        // The storm is forced for the full 600 ticks, matching the tornado's lifetime.
        world.setWeatherDuration(20 * DURATION_SECONDS);

        /* Initial direction: random, then each tick it turns towards the target. */
        Vector drift = new Vector(rnd.nextDouble(-1, 1), 0, rnd.nextDouble(-1, 1)).normalize();

        new BukkitRunnable() {
            private int ticks;
            private double spin;

            @Override
            public void run() {
                // The check runs before the increment, giving 600 active ticks (0 to 599) before
                // cleanup on the 601st run.
                if (ticks++ >= 20 * DURATION_SECONDS) {
                    cancel();
                    bar.stop();

                    /* Clean up: the falling blocks still around disappear... */
                    debris.forEach(d -> {
                        if (d.isValid()) {
                            d.remove();
                        }
                    });
                    /* ...and the weather returns to the previous state. */
                    world.setStorm(hadStorm);
                    world.setThundering(hadThunder);
                    world.setWeatherDuration(previousWeatherDuration);
                    return;
                }

                // 0.45 rad per tick spins the two particle arms, about one turn every 14 ticks.
                spin += 0.45;
                move(center, drift, target);

                /* Redraws the funnel through particles every tick. */
                drawColumn(center, spin);

                /* Effects every 5 ticks: it tears up blocks, whirls whoever is nearby and,
                   over water, sprays water. */
                if (ticks % 5 == 0) {
                    tearBlocks(center, debris);
                    whirl(center);
                    if (overWater(center)) {
                        splash(center);
                    }
                }

                /* Sound every 15 ticks: deep swoosh (ender dragon flap) + wind (rain above),
                   plus splashes over water. */
                if (ticks % 15 == 0) {
                    center.getWorld().playSound(center, Sound.ENTITY_ENDER_DRAGON_FLAP, 2.0f, 0.4f);
                    center.getWorld().playSound(center, Sound.WEATHER_RAIN_ABOVE, 1.6f, 0.6f);
                    if (overWater(center)) {
                        center.getWorld().playSound(center, Sound.ENTITY_PLAYER_SPLASH_HIGH_SPEED, 1.6f, 0.5f);
                    }
                }

                // The target is re-launched every tick they stay within 4.5 blocks, not just once.
                if (target.isOnline()
                        && target.getWorld().equals(center.getWorld())
                        && target.getLocation().distance(center) < CATCH_DISTANCE) {
                    launch(target, center);
                }
            }
        }.runTaskTimer(PluginHolder.get(), 0L, 1L);
    }

    /** Steers the drift towards the target and moves the tornado along it, following the ground. */
    private static void move(Location center, Vector drift, Player target) {
        if (target.isOnline() && target.getWorld().equals(center.getWorld())) {
            Vector towards = target.getLocation().toVector().subtract(center.toVector());
            towards.setY(0);
            // Steering is skipped when the target is almost exactly on the axis, to avoid
            // normalizing a near-zero vector.
            if (towards.lengthSquared() > 0.01) {
                // A turn rate of 0.06 added to a unit vector turns the drift by only a few degrees
                // per tick, so it arcs slowly toward the target.
                drift.add(towards.normalize().multiply(TURN_RATE));
                if (drift.lengthSquared() > 1.0E-4) {
                    drift.normalize();
                }
            }
        }
        // center is mutated in place; the same Location object is shared by every step of the
        // runnable.
        center.add(drift.clone().multiply(DRIFT_SPEED));
        /* Hugs the ground: follows the profile of the terrain without digging into it. */
        center.setY(center.getWorld().getHighestBlockYAt(center) + 1);
    }

    /**
     * Draws the cone: two spiral arms of cloud particles widening from a narrow base to a wide top,
     * rotated by {@code spin}.
     */
    private static void drawColumn(Location center, double spin) {
        // About 107 heights × 2 arms gives roughly 214 particles per tick.
        for (double y = 0; y < HEIGHT; y += PARTICLE_STEP) {
            double progress = y / HEIGHT;
            // The radius goes from 0.8 at the base to 15.8 at the top, since progress ranges over
            // [0, 1).
            double radius = 0.8 + progress * RADIUS;
            for (int i = 0; i < 2; i++) {
                double angle = spin + y * 0.35 + i * Math.PI;
                Location point = center.clone().add(
                        Math.cos(angle) * radius,
                        y,
                        Math.sin(angle) * radius);
                point.getWorld().spawnParticle(Particle.CLOUD, point, 1, 0.05, 0.05, 0.05, 0);
            }
        }
    }

    /**
     * Pulls nearby entities in a spiral (orbit + suction + lift): each one swirls around the funnel
     * and is lifted more the closer it is to the axis.
     */
    private static void whirl(Location center) {
        for (Entity entity : center.getWorld()
                .getNearbyEntities(center, WHIRL_RADIUS, HEIGHT, WHIRL_RADIUS)) {
            Vector toAxis = entity.getLocation().toVector().subtract(center.toVector());
            toAxis.setY(0);
            double distance = toAxis.length();
            if (distance > WHIRL_RADIUS) {
                continue;
            }
            // 1 on the axis down to 0 at the edge, so at 6 blocks every push is halved. This
            // includes the target, items and the tornado's own falling blocks.
            double close = 1.0 - (distance / WHIRL_RADIUS);

            /* Up, proportional to the closeness to the centre. */
            Vector push = new Vector(0, WHIRL_LIFT * close, 0);

            if (distance > 0.01) {
                Vector radial = toAxis.clone().normalize();
                /* Weak suction towards the spin axis + tangential orbit (spin around the funnel). */
                push.add(radial.clone().multiply(-WHIRL_PULL * close));
                // The radial vector rotated 90° in the horizontal plane gives the orbit direction.
                Vector tangent = new Vector(-radial.getZ(), 0, radial.getX());
                push.add(tangent.multiply(WHIRL_SPIN * close));
            }

            /* Add to the current velocity, then cap it. */
            Vector velocity = entity.getVelocity().add(push);
            // Only the combined velocity is capped at 2 blocks per tick, so repeated pulses cannot
            // build up unbounded speed.
            if (velocity.lengthSquared() > WHIRL_MAX_SPEED * WHIRL_MAX_SPEED) {
                velocity = velocity.normalize().multiply(WHIRL_MAX_SPEED);
            }
            entity.setVelocity(velocity);
        }
    }

    /** True if the surface at its base is water. */
    private static boolean overWater(Location center) {
        // getHighestBlockAt returns the topmost non-air block, so water counts only if it is the
        // surface of that column.
        return center.getWorld().getHighestBlockAt(center).getType() == Material.WATER;
    }

    /** Water spray over water: splash and falling-water particles scattered around the base. */
    private static void splash(Location center) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        for (int i = 0; i < 40; i++) {
            double angle = rnd.nextDouble(0, Math.PI * 2);
            double distance = rnd.nextDouble(0, 7.0);
            Location point = center.clone().add(
                    Math.cos(angle) * distance,
                    rnd.nextDouble(0, 8.0),
                    Math.sin(angle) * distance);
            point.getWorld().spawnParticle(Particle.SPLASH, point,
                    4, 0.4, 0.4, 0.4, 0);
            point.getWorld().spawnParticle(Particle.FALLING_WATER, point,
                    2, 0.4, 0.4, 0.4, 0);
        }
    }

    /**
     * Tears up blocks: a few random ones around the base become falling blocks pushed upward and
     * outward, so the wind carries them away; over time holes accumulate under the tornado.
     */
    private static void tearBlocks(Location center, List<FallingBlock> debris) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        int torn = 0;
        // At most 48 random picks per pulse, stopping early after 12 blocks, so cost stays bounded
        // even over empty air.
        for (int attempt = 0; attempt < TEAR_ATTEMPTS && torn < BLOCKS_PER_PULSE; attempt++) {
            Location spot = center.clone().add(
                    rnd.nextDouble(-TEAR_RADIUS, TEAR_RADIUS),
                    rnd.nextDouble(-TEAR_DEPTH, TEAR_HEIGHT),
                    rnd.nextDouble(-TEAR_RADIUS, TEAR_RADIUS));
            Block block = spot.getBlock();
            if (!canTear(block)) {
                continue;
            }

            FallingBlock falling = block.getWorld().spawnFallingBlock(
                    block.getLocation().add(0.5, 0.5, 0.5), block.getBlockData());
            /* No item drop and no damage to entities. */
            falling.setDropItem(false);
            falling.setHurtEntities(false);
            block.setType(Material.AIR, false);

            /* Impulse: upward + outward at a random angle. */
            double angle = rnd.nextDouble(0, Math.PI * 2);
            // Horizontal speed 0.55 in a random direction plus 1.1 up. The whirl then adds its own
            // pull on the next pulses.
            falling.setVelocity(new Vector(Math.cos(angle) * 0.55, 1.1,
                    Math.sin(angle) * 0.55));

            debris.add(falling);
            torn++;
        }
    }

    /**
     * Which blocks it may carry: not air or liquids, not blocks with blast resistance of at least
     * {@link #BLAST_PROOF}, not containers, and nothing inside the active prison cell.
     */
    private static boolean canTear(Block block) {
        // isEmpty is true for air, so falling blocks are never spawned from nothing.
        if (block.isEmpty() || block.isLiquid()) {
            return false;
        }
        /* Blast-proof blocks stay put. */
        if (block.getType().getBlastResistance() >= BLAST_PROOF) {
            return false;
        }
        /* Containers are left alone. */
        if (block.getState() instanceof Container) {
            return false;
        }
        /* Not the temporary prison. */
        return !Prison.isInsideActiveCell(block.getLocation());
    }

    /**
     * Caught the target: they get thrown away from the tornado horizontally with an upward impulse.
     */
    private static void launch(Player target, Location center) {
        Vector out = target.getLocation().toVector().subtract(center.toVector());
        out.setY(0);
        // Target nearly on the axis: fixed +X direction so normalize() has a non-zero vector.
        if (out.lengthSquared() < 0.01) {
            out = new Vector(1, 0, 0);
        }
        /* Horizontal speed of the throw: air drag keeps 91% of it each tick, so a speed v carries
           the target about v / 0.09 blocks before landing. */
        double speed = LAUNCH_BLOCKS * 0.09;
        target.setVelocity(out.normalize().multiply(speed).setY(1.4));
        target.playSound(target.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.5f, 0.7f);
    }
}
