package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.PluginHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Floor is Lava: builds a glass arena high in the sky around the target,
 * teleports them in and, after a short grace period, fills it with lava
 * layer by layer over 90 seconds. A spiral parkour leads to a gold block;
 * reaching it wins.
 *
 * Outcomes:
 * - Reaching the gold block: win, teleported back to origin + previous game mode.
 * - Lava reaching the top, logging out or dying: loss.
 * - Death: the player respawns at their origin via {@link #respawnFor}.
 * The arena is removed in every case.
 */
public final class FloorIsLava {
    private static final int SIZE = 50;
    private static final int HEIGHT = 30;
    private static final int RISE_SECONDS = 90;
    private static final int GRACE_SECONDS = 4;
    /** Lowest Y tried for the arena floor. */
    private static final int FIRST_Y = 180;
    /** The arena never reaches past this absolute Y. */
    private static final int MAX_Y = 300;
    private static final Material WALL = Material.GLASS;

    /** Spiral staircase of parkour blocks climbing the arena. */
    private static final double PARKOUR_RADIUS = 8;
    private static final double PARKOUR_JUMP = 2.5;
    private static final Material PARKOUR_BLOCK = Material.STONE_BRICKS;
    private static final Material GOAL_BLOCK = Material.GOLD_BLOCK;

    private static Session session;

    /** Origin coordinates + previous game mode for dead players. See {@link #respawnFor}. */
    private static final Map<UUID, Return> PENDING_RESPAWN = new HashMap<>();

    private FloorIsLava() {
    }

    public static boolean isRunning() {
        return session != null;
    }

    /** {@code false} if an arena is already running or no free space was found. */
    public static boolean start(Player target) {
        if (session != null) {
            return false;
        }
        World world = target.getWorld();
        Integer baseY = findEmptySpace(world, target.getLocation().getBlockX(),
                target.getLocation().getBlockZ());
        if (baseY == null) {
            target.sendMessage(Component.text(
                    "Non c'è spazio libero in cielo per costruire l'arena qui.",
                    NamedTextColor.RED));
            return false;
        }
        Session current = new Session(target, world,
                target.getLocation().getBlockX() - SIZE / 2,
                baseY,
                target.getLocation().getBlockZ() - SIZE / 2,
                target.getLocation().clone(),
                target.getGameMode());
        session = current;
        build(world, current.minX, baseY, current.minZ);
        current.goal = buildParkour(world, current.minX, baseY, current.minZ);
        target.teleport(new Location(world, current.minX + SIZE / 2.0,
                baseY + 1, current.minZ + SIZE / 2.0));
        target.setGameMode(GameMode.SURVIVAL);
        target.playSound(target.getLocation(), Sound.AMBIENT_NETHER_WASTES_MOOD,
                1f, 0.8f);
        // The bar is not tied to the lava timer; it fills over the grace period plus the rise.
        current.bar = CountdownBar.percentage("Lava", BossBar.Color.RED,
                GRACE_SECONDS + RISE_SECONDS, null);
        current.task = new BukkitRunnable() {
            private int ticks;

            @Override
            public void run() {
                // A stale loop left behind by an older session cancels itself.
                if (session != current) {
                    cancel();
                    return;
                }
                // Reaching the top of the parkour wins.
                if (target.isOnline() && target.getWorld().equals(current.world)
                        && target.getLocation().distance(current.goal) < 2.0) {
                    current.finish(true);
                    return;
                }
                // Ends at 94 s, the 4 s grace plus 90 s rise, which is 1880 ticks.
                if (ticks >= (GRACE_SECONDS + RISE_SECONDS) * 20
                        || !target.isOnline() || target.isDead()) {
                    current.finish(false);
                    return;
                }
                // The counter goes up by 10 because the task runs every 10 ticks.
                ticks += 10;
                int rise = ticks - GRACE_SECONDS * 20;
                if (rise <= 0) {
                    return;
                }
                // Lava layers grow linearly, for example 900 rise ticks gives 900 * 30 / 1800 = 15
                // layers.
                int wanted = rise * HEIGHT / (RISE_SECONDS * 20);
                // The loop catches up on any layers still owed, so no level is skipped.
                while (current.lavaLevel < wanted) {
                    fillLayer(current.world, current.minX,
                            current.baseY + 1 + current.lavaLevel, current.minZ);
                    current.lavaLevel++;
                }
            }
        }.runTaskTimer(PluginHolder.get(), 10L, 10L);
        return true;
    }

    /** Treats the target's death as a defeat. */
    public static void onDeath(Player player) {
        if (session != null && session.target.getUniqueId().equals(player.getUniqueId())) {
            session.finish(false);
        }
    }

    /**
     * Returns the location a player who died in the arena should respawn at,
     * or {@code null} if none is pending. The previous game mode is restored
     * one tick later.
     */
    public static Location respawnFor(Player player) {
        // One-shot: the entry is removed, so a later respawn goes to the normal spawn.
        Return pending = PENDING_RESPAWN.remove(player.getUniqueId());
        if (pending == null) {
            return null;
        }
        // Game mode is set a tick later, after the respawn itself has taken place.
        Bukkit.getScheduler().runTaskLater(PluginHolder.get(), () -> {
            if (player.isOnline()) {
                player.setGameMode(pending.mode());
            }
        }, 1L);
        return pending.where();
    }

    private record Return(Location where, GameMode mode) {
    }

    /**
     * Chooses the lowest Y at which a SIZE x HEIGHT x SIZE box of air exists
     * centered over (cx, cz), walking up in HEIGHT steps starting at
     * {@link #FIRST_Y} below {@link #MAX_Y} (or the world's max height).
     * Returns null if no room is found.
     */
    private static Integer findEmptySpace(World world, int cx, int cz) {
        int minX = cx - SIZE / 2;
        int minZ = cz - SIZE / 2;
        int maxAllowed = Math.min(MAX_Y, world.getMaxHeight());
        // Tries 180, then 210, and so on while the full 30-block height stays under the cap.
        for (int baseY = FIRST_Y; baseY + HEIGHT < maxAllowed; baseY += HEIGHT) {
            if (isEmpty(world, minX, baseY, minZ)) {
                return baseY;
            }
        }
        return null;
    }

    private static boolean isEmpty(World world, int minX, int baseY, int minZ) {
        // Sparse check (every 4 blocks) keeps the main thread from scanning
        // the whole arena volume.
        for (int dx = 0; dx < SIZE; dx += 4) {
            for (int dz = 0; dz < SIZE; dz += 4) {
                for (int dy = 0; dy < HEIGHT; dy += 4) {
                    if (!world.getBlockAt(minX + dx, baseY + dy, minZ + dz)
                            .getType().isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void build(World world, int minX, int baseY, int minZ) {
        // Glass floor plus glass walls along the border; the interior stays open.
        for (int dx = 0; dx < SIZE; dx++) {
            for (int dz = 0; dz < SIZE; dz++) {
                // Physics is off (false), so the floor is placed without block updates.
                world.getBlockAt(minX + dx, baseY, minZ + dz).setType(WALL, false);
                boolean edge = dx == 0 || dz == 0 || dx == SIZE - 1 || dz == SIZE - 1;
                if (!edge) {
                    continue;
                }
                for (int dy = 1; dy <= HEIGHT; dy++) {
                    world.getBlockAt(minX + dx, baseY + dy, minZ + dz).setType(WALL, false);
                }
            }
        }
    }

    /**
     * Spiral of parkour blocks climbing one block per step from the floor
     * towards the ceiling, with a gold block on top. Returns the location
     * just above the gold block, which the player must reach to win.
     */
    private static Location buildParkour(World world, int minX, int baseY, int minZ) {
        double centerX = minX + SIZE / 2.0;
        double centerZ = minZ + SIZE / 2.0;
        // step Δθ that keeps the chord (= 2 R sin(Δθ/2)) equal to the jump reach.
        double deltaTheta = 2 * Math.asin(Math.min(1.0, PARKOUR_JUMP / (2 * PARKOUR_RADIUS)));
        Location top = null;
        // There are 29 steps, one per layer from baseY+1 upward, so the top block sits at
        // baseY+29.
        for (int step = 0; step < HEIGHT - 1; step++) {
            double theta = step * deltaTheta;
            int x = (int) Math.round(centerX + Math.cos(theta) * PARKOUR_RADIUS);
            int z = (int) Math.round(centerZ + Math.sin(theta) * PARKOUR_RADIUS);
            int y = baseY + 1 + step;
            world.getBlockAt(x, y, z).setType(PARKOUR_BLOCK, false);
            top = new Location(world, x + 0.5, y + 1, z + 0.5);
        }
        if (top != null) {
            world.getBlockAt(top.getBlockX(), top.getBlockY() - 1, top.getBlockZ())
                    .setType(GOAL_BLOCK, false);
            return top;
        }
        // Reached only if HEIGHT is 1 or less, when no parkour blocks are placed.
        return new Location(world, centerX, baseY + HEIGHT, centerZ);
    }

    private static void fillLayer(World world, int minX, int y, int minZ) {
        // Skips the border so the glass walls stay in place.
        for (int dx = 1; dx < SIZE - 1; dx++) {
            for (int dz = 1; dz < SIZE - 1; dz++) {
                Block block = world.getBlockAt(minX + dx, y, minZ + dz);
                // The parkour and goal blocks are kept so the climb stays standable.
                if (block.getType() != PARKOUR_BLOCK && block.getType() != GOAL_BLOCK) {
                    block.setType(Material.LAVA, false);
                }
            }
        }
    }

    private static final class Session {
        private final Player target;
        private final World world;
        private final int minX;
        private final int baseY;
        private final int minZ;
        private final Location origin;
        private final GameMode previousMode;
        private Location goal;
        private CountdownBar bar;
        private BukkitTask task;
        private int lavaLevel;
        private boolean closed;

        private Session(Player target, World world, int minX, int baseY, int minZ,
                        Location origin, GameMode previousMode) {
            this.target = target;
            this.world = world;
            this.minX = minX;
            this.baseY = baseY;
            this.minZ = minZ;
            this.origin = origin;
            this.previousMode = previousMode;
        }

        private void finish(boolean won) {
            if (closed) {
                return;
            }
            // Set first so that a death and a timer tick finishing in the same tick run the
            // cleanup only once.
            closed = true;
            if (task != null) {
                task.cancel();
            }
            if (bar != null) {
                bar.stop();
            }
            if (session == this) {
                session = null;
            }
            for (int dx = 0; dx < SIZE; dx++) {
                for (int dz = 0; dz < SIZE; dz++) {
                    // Uses dy <= HEIGHT, which covers the floor plus the 30 wall layers.
                    for (int dy = 0; dy <= HEIGHT; dy++) {
                        world.getBlockAt(minX + dx, baseY + dy, minZ + dz)
                                .setType(Material.AIR, false);
                    }
                }
            }
            // A player who logs out is neither restored nor teleported.
            if (!target.isOnline()) {
                return;
            }
            if (target.isDead()) {
                // Dead players are sent back on respawn via respawnFor.
                PENDING_RESPAWN.put(target.getUniqueId(),
                        new Return(origin, previousMode));
                return;
            }
            target.setGameMode(previousMode);
            target.setFireTicks(0);
            target.teleport(origin);
            target.playSound(origin, won ? Sound.UI_TOAST_CHALLENGE_COMPLETE
                    : Sound.ENTITY_BLAZE_DEATH, 1f, 1f);
        }
    }
}
