package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.PluginHolder;

import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A meteor falling near the target. It streaks down from the sky above the player, trailing grey
 * smoke and explosion sounds, and detonates where it meets the ground 4-10 blocks from them,
 * throwing up debris. Built visually with a {@link BlockDisplay}: a spinning cube of magma with a
 * dense tuft of grey smoke behind it.
 */
public final class Meteorite {

    /** Height from which it falls; random lateral offset around the target. */
    private static final double SPAWN_HEIGHT = 60.0;
    /**
     * Half-width of the square around the target where the meteor starts; with 30 the start point
     * can lie up to 30 blocks off on each of X and Z, so the fall is usually slanted.
     */
    private static final double SKY_SPREAD = 30.0;

    /**
     * Impact is 4-10 blocks from the player: close enough to be dangerous, far enough not to hit
     * them directly so they can see it coming.
     */
    private static final double IMPACT_MIN = 4.0;
    /**
     * The impact distance is drawn uniformly in [IMPACT_MIN, IMPACT_MAX) along a random angle, at
     * the player's own Y. The flight is aimed at that point, but detonation happens wherever the
     * path first meets a solid block.
     */
    private static final double IMPACT_MAX = 10.0;

    /**
     * Explosion power passed to createExplosion, with fire and block breaking both on, so each
     * impact reshapes terrain around the crater.
     */
    private static final float POWER = 12.0f;

    /** Duration of the shower (scheduled repeatedly for these seconds). */
    public static final int SHOWER_SECONDS = 15;

    /** Cube sizes: a single meteor is large, in a shower they are small but numerous. */
    private static final float BIG_SIZE = 6.0f;
    /**
     * Debris and trail scale with size: the shower's 2.5 gives 20 debris attempts and 10 dust
     * particles per tick, against 48 and 24 for the single 6.0 meteor.
     */
    private static final float SHOWER_SIZE = 2.5f;

    /** Flight speed (blocks/tick): fast. */
    private static final double SPEED = 1.6;

    /** Spin speed (radians/tick) while it flies. */
    private static final float SPIN_PER_TICK = 0.16f;

    /** Safety cap in ticks in case it somehow never reaches ground. */
    private static final int MAX_TICKS = 400;

    /** Boom volley on spawn: 5 explosion sounds audible right away, before it even arrives. */
    private static final int SPAWN_BOOMS = 5;

    /* Continuous dust trail behind it, grey/black shades. */
    private static final Particle.DustOptions SMOKE_LIGHT = new Particle.DustOptions(Color.fromRGB(190, 190, 190), 3.0f);
    private static final Particle.DustOptions SMOKE_MID = new Particle.DustOptions(Color.fromRGB(120, 120, 120), 3.5f);
    private static final Particle.DustOptions SMOKE_DARK = new Particle.DustOptions(Color.fromRGB(60, 60, 60), 4.0f);

    private Meteorite() {
    }

    /** A single large meteor on the target. */
    public static void strike(Player target) {
        strike(target, BIG_SIZE);
    }

    /** Fires a meteor; the shower reuses it with a smaller size. */
    private static void strike(Player target, float size) {
        // Every random value comes from the thread-local generator, which is fine because this
        // only runs on the server thread from scheduler tasks.
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        World world = target.getWorld();

        /* Impact point 4-10 blocks from the player in a random direction. */
        double angle = rnd.nextDouble(0, Math.PI * 2);
        double distance = rnd.nextDouble(IMPACT_MIN, IMPACT_MAX);
        // Both points are offsets from the player's location when the strike fires. A later move
        // by the player does not redirect a meteor already in flight.
        Location impact = target.getLocation().clone().add(
                Math.cos(angle) * distance,
                0,
                Math.sin(angle) * distance
        );

        /* Arrives from above the target with a random offset so it does not always fall at the same point. */
        Location from = target.getLocation().clone().add(
                rnd.nextDouble(-SKY_SPREAD, SKY_SPREAD),
                SPAWN_HEIGHT,
                rnd.nextDouble(-SKY_SPREAD, SKY_SPREAD)
        );

        /* Direction towards the impact point: the flight is computed from that, not from the player. */
        Vector step = impact.toVector().subtract(from.toVector())
                .normalize().multiply(SPEED);

        /* The "nose" of the cube points towards the ground: distance from centre to edge along the flight. */
        Vector nose = step.clone().normalize().multiply(size / 2.0);

        /* The BlockDisplay starts in the sky and spins during the flight. */
        BlockDisplay cube = world.spawn(from, BlockDisplay.class, display -> {
            display.setBlock(Material.MAGMA_BLOCK.createBlockData());
            display.setBrightness(new Display.Brightness(15, 15));
            display.setViewRange(6.0f);
            /* Smooth positional movement between the per-tick teleports. */
            display.setTeleportDuration(1);
            // Angle 0 gives an unrotated cube centred on the display position, matching the first
            // frame of the spin.
            display.setTransformation(transformation(size, 0));
        });

        /* Boom on spawn: 5 explosions two ticks apart with rising pitch. */
        for (int b = 0; b < SPAWN_BOOMS; b++) {
            // Pitches 0.40, 0.46, 0.52, 0.58, 0.64 at delays 0, 2, 4, 6, 8 ticks. The sound is
            // sent only to the target, and each task checks that they are still online.
            float pitch = 0.4f + b * 0.06f;
            Bukkit.getScheduler().runTaskLater(PluginHolder.get(), () -> {
                if (target.isOnline()) {
                    target.playSound(target.getLocation(), Sound.ENTITY_GENERIC_EXPLODE,
                            SoundCategory.HOSTILE, 1.0f, pitch);
                }
            }, b * 2L);
        }

        new BukkitRunnable() {
            private int ticks;

            @Override
            public void run() {
                Location at = cube.getLocation();

                /* Collision based on where it goes, not on where it already is: without this, by the time it
                   reaches the ground and we would notice it, it would already be lost inside/below the surface,
                   and the explosion would appear under the ground. By checking ahead, detonation happens one
                   instant before penetrating, and the crater appears at ground level. */
                Location contact = at.clone().add(nose);
                // The probe must run before the move: teleporting first could push the cube inside
                // the ground before the check sees it.
                if (contact.getBlock().getType().isSolid()) {
                    cancel();
                    cube.remove();

                    /* The blocks around the crater are launched up as falling fragments that then land
                       where they may. Done before the explosion so they do not get overwritten. */
                    launchDebris(contact, size);

                    /* Explosion that sets fire and breaks blocks. */
                    world.createExplosion(contact, POWER, true, true);
                    return;
                }

                /* Safety: if it has taken too long or the cube was removed, it cancels. */
                if (ticks++ > MAX_TICKS || !cube.isValid()) {
                    cancel();
                    cube.remove();
                    return;
                }

                /* Moves and turns: the spin grows each tick, and the position is advanced with the
                   built-in interpolation so that the movement is fluid. */
                cube.setTransformation(transformation(size, ticks * SPIN_PER_TICK));
                // Delay 0 with duration 1 makes the client blend the new rotation over the next
                // tick, in step with the 1-tick teleport duration.
                cube.setInterpolationDelay(0);
                cube.setInterpolationDuration(1);
                cube.teleport(at.clone().add(step));

                /* Trail: a tuft of dense grey/black smoke behind it, and explosion sounds spread out in time. */
                trail(at, size);
                // Every 4 ticks a world sound at the meteor's position, pitch in [0.5, 0.8), so
                // players near the path hear it too, not only the target.
                if (ticks % 4 == 0) {
                    float pitch = 0.5f + ThreadLocalRandom.current().nextFloat() * 0.3f;
                    world.playSound(at, Sound.ENTITY_GENERIC_EXPLODE,
                            SoundCategory.HOSTILE, 0.7f, pitch);
                }
            }
        }.runTaskTimer(PluginHolder.get(), 0L, 1L);
    }

    /**
     * Dense trail behind the meteor: mixed grey/black smoke that thickens the tail, proportional to
     * size so the light shower does not drown everything.
     */
    private static void trail(Location at, float size) {
        double spread = size * 0.6;
        // At least 6 particles per colour even for tiny sizes. The dark and light layers use half
        // the count of the mid layer.
        int count = Math.max(6, (int) (size * 4));
        /* Dark grey and black to thicken, light grey to soften. */
        at.getWorld().spawnParticle(Particle.DUST, at, count, spread, spread, spread, 0, SMOKE_MID);
        at.getWorld().spawnParticle(Particle.DUST, at, count / 2, spread, spread, spread, 0, SMOKE_DARK);
        at.getWorld().spawnParticle(Particle.DUST, at, count / 2, spread, spread, spread, 0, SMOKE_LIGHT);
        /* Large smoke for the diffuse tail. */
        at.getWorld().spawnParticle(Particle.LARGE_SMOKE, at, count, spread, spread, spread, 0.01);
        /* A couple of tall campfire plumes. */
        at.getWorld().spawnParticle(Particle.CAMPFIRE_SIGNAL_SMOKE, at, 2,
                spread * 0.5, spread * 0.5, spread * 0.5, 0);
    }

    /**
     * From the crater (radius 1.5× the meteor) it picks up the solid surface blocks and throws them up
     * as falling blocks with an outward impulse: the farther from the epicentre, the stronger the
     * outward push. Bedrock and containers are left alone.
     */
    private static void launchDebris(Location impact, float size) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // Radius and count scale with size: 6.0 gives a reach of 9 blocks and 48 attempts.
        // Attempts that pick an unsuitable block are skipped, not retried.
        double reach = size * 1.5;
        int count = (int) (size * 8);
        for (int i = 0; i < count; i++) {
            double angle = rnd.nextDouble(0, Math.PI * 2);
            double distance = rnd.nextDouble(0, reach);
            Location spot = impact.clone().add(
                    Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
            // getHighestBlockAt looks at the topmost non-air block in the column, which may lie
            // above or below the contact point, such as a tree top.
            Block block = spot.getWorld().getHighestBlockAt(spot);
            Material type = block.getType();
            // Containers are skipped so their inventories are never replaced by air. Bedrock
            // stays, and non-solid tops such as plants or water are ignored.
            if (!type.isSolid() || type == Material.BEDROCK || block.getState() instanceof Container) {
                continue;
            }
            FallingBlock fb = block.getWorld().spawnFallingBlock(
                    block.getLocation().add(0.5, 1, 0.5), block.getBlockData());
            fb.setDropItem(false);
            fb.setHurtEntities(false);
            // Physics are off so neighbours do not update mid-loop. The same column can be picked
            // again and will then yield the block below.
            block.setType(Material.AIR, false);

            /* Directional throw: an outward push growing with the distance from the epicentre,
               plus a random upward component so they do not fall back in orderly rings. */
            double outward = 0.15 + (distance / reach) * 0.45;
            fb.setVelocity(new Vector(
                    Math.cos(angle) * outward,
                    0.9 + rnd.nextDouble() * 0.7,
                    Math.sin(angle) * outward));
        }
    }

    /**
     * Visual transformation: a magma cube of `size` rotated by `angle` around Y and X.
     * Translation centres the cube on the origin (the display position) before rotating.
     */
    private static Transformation transformation(float size, float angle) {
        Quaternionf rotation = new Quaternionf().rotateY(angle).rotateX(angle * 0.6f);
        // The corner offset is rotated with the same quaternion as the cube, so the cube spins
        // about its own centre instead of its corner. For size 2.5 the unrotated offset is (-1.25,
        // -1.25, -1.25).
        Vector3f offset = rotation.transform(new Vector3f(-size / 2, -size / 2, -size / 2));
        return new Transformation(
                offset,                       // offset into the display
                rotation,                     // left rotation: spin
                new Vector3f(size, size, size), // scale
                new Quaternionf()             // no right rotation
        );
    }

    /**
     * 15 seconds of meteor shower: a small meteor every 10 ticks for the whole duration,
     * with a countdown bar.
     */
    public static void shower(Player target) {
        CountdownBar bar = CountdownBar.seconds("Pioggia di meteoriti",
                BossBar.Color.RED, SHOWER_SECONDS, null);
        new BukkitRunnable() {
            private int ticks;

            @Override
            public void run() {
                // ticks counts game ticks in steps of 10, so 15 seconds gives 30 strikes (ticks 0
                // to 290), ending at the first run with ticks 300. The bar stops here as well when
                // the target logs out.
                if (ticks >= SHOWER_SECONDS * 20 || !target.isOnline()) {
                    cancel();
                    bar.stop();
                    return;
                }
                ticks += 10;
                strike(target, SHOWER_SIZE);
            }
        }.runTaskTimer(PluginHolder.get(), 0L, 10L);
    }
}
