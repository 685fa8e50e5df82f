package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.PluginHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * A temporary cage of black glass and iron bars, built in the air above the player, that holds
 * them for a number of seconds. A big countdown is shown on screen to every online player; further
 * calls for the same prisoner add seconds until they are released.
 */
public final class Prison {

    /** Above the player's height. */
    private static final int HEIGHT_ABOVE = 10;
    /** Cage radius: with 2 the cage is 5×5. */
    private static final int RADIUS = 2;
    /** Height from floor to ceiling. */
    private static final int CELL_HEIGHT = 4;

    /** Timer: red number and subtitle. */
    private static final TextColor SECONDS_COLOR = TextColor.color(0xFF5555);
    /**
     * Both constants are shared by every title the countdown shows. With a 1.2 s stay refreshed
     * every second, the number does not flicker between updates.
     */
    private static final Component SUBTITLE = Component.text("secondi rimanenti", NamedTextColor.YELLOW);
    private static final Title.Times TIMES = Title.Times.times(
            Duration.ZERO, Duration.ofMillis(1200), Duration.ofMillis(300));

    /** Who is imprisoned (null = no prison active) and where to return. */
    private static Player prisoner;
    /**
     * The location is cloned on capture, so it is unaffected by the player's movement while
     * imprisoned.
     */
    private static Location returnTo;

    /** Seconds remaining; the countdown ticks down each second while a prisoner exists. */
    private static int secondsLeft;
    /**
     * The handle is kept so release() can cancel the one-second countdown. It is null whenever no
     * prison is active.
     */
    private static BukkitTask task;

    /** Blocks saved at construction, restored in full on release. */
    private static final List<BlockState> saved = new ArrayList<>();

    /**
     * Prison bounds (inclusive), captured at construction. While {@link #isActive()} they are
     * stable; used by {@link #isInsideActiveCell(Location)}.
     */
    private static World cellWorld;
    private static int minX;
    private static int maxX;
    private static int minY;
    private static int maxY;
    private static int minZ;
    /**
     * These bounds include the floor and ceiling layers and the bar walls, so everything the cage
     * placed counts as "inside".
     */
    private static int maxZ;

    private Prison() {
    }

    public static boolean isActive() {
        // Only one prison can exist at a time, and prisoner is the single marker of that state.
        return prisoner != null;
    }

    /**
     * True if {@code location} sits inside the axis-aligned box of the <em>active</em> cell.
     * The cage is temporary: this check only applies while a prisoner is held.
     *
     * @param location the location to test.
     * @return true if {@code location} is inside the cell.
     */
    public static boolean isInsideActiveCell(Location location) {
        if (!isActive() || cellWorld == null || location == null) {
            return false;
        }
        // World is compared first, because the bounds alone would also match the same coordinates
        // in another world.
        if (!cellWorld.equals(location.getWorld())) {
            return false;
        }
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /** Seconds remaining (0 if no prison is active). */
    public static int secondsLeft() {
        return secondsLeft;
    }

    public static boolean isPrisoner(Player player) {
        // Players are compared by UUID rather than by reference, so a player object obtained after
        // a reconnect still matches.
        return prisoner != null && player != null && prisoner.getUniqueId().equals(player.getUniqueId());
    }

    /**
     * Adds seconds to the countdown. If there is no prison, this imprisons {@code target} for
     * {@code seconds}; if a prison is already active for {@code target}, it only adds time.
     *
     * @param target  who, if not imprisoned, will be imprisoned.
     * @param seconds seconds to add.
     * @return false if another player is already imprisoned, true otherwise.
     */
    public static boolean add(Player target, int seconds) {
        if (isActive()) {
            // Prison already active: only the current prisoner's time can be extended.
            if (!isPrisoner(target)) {
                // A second target is refused while the cage is occupied; the caller sees false and
                // nothing changes.
                return false;
            }
            // Only add time: same timer.
            secondsLeft += seconds;
            showTitle();
            return true;
        }

        prisoner = target;
        secondsLeft = seconds;
        // Saved before building so the cell position and the return point share the same origin.
        returnTo = target.getLocation().clone();

        /* The cell is built high above the player's position. */
        Location cell = returnTo.clone().add(0, HEIGHT_ABOVE, 0);
        // Blocks are replaced before the teleport, so the player never lands in an unbuilt cell.
        buildCell(cell);

        /* Standing on the floor at the centre of the cell. */
        target.teleport(new Location(cell.getWorld(),
                cell.getBlockX() + 0.5, cell.getBlockY() + 1, cell.getBlockZ() + 0.5,
                returnTo.getYaw(), 0f));
        target.playSound(target.getLocation(), Sound.BLOCK_IRON_DOOR_CLOSE, 1f, 0.8f);
        showTitle();

        /* Once per second: counts down, releasing when time is up or the prisoner is gone. */
        task = Bukkit.getScheduler().runTaskTimer(PluginHolder.get(), () -> {
            // The first decrement comes 20 ticks after the start, so "seconds" matches seconds
            // shown. Release also happens if the prisoner goes offline.
            secondsLeft--;
            if (secondsLeft <= 0 || prisoner == null || !prisoner.isOnline()) {
                // release() cancels this task from inside its own run, which stops further
                // executions.
                release();
                return;
            }
            showTitle();
        }, 20L, 20L);

        return true;
    }

    /** Removes seconds from the countdown: frees if it reaches zero. */
    public static void reduce(int seconds) {
        if (!isActive()) {
            return;
        }
        secondsLeft -= seconds;
        if (secondsLeft <= 0) {
            // Release happens right away instead of waiting for the next tick of the timer, so the
            // walls disappear exactly when the time reaches zero.
            release();
        } else {
            showTitle();
        }
    }

    private static void showTitle() {
        Title title = Title.title(
                Component.text(secondsLeft, SECONDS_COLOR, TextDecoration.BOLD),
                SUBTITLE,
                TIMES
        );
        // The countdown is shown to every online player, not only the prisoner.
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.showTitle(title);
        }
    }

    /** 5×5 cage, 4 blocks from floor to ceiling, in the air. */
    private static void buildCell(Location center) {
        // The list is cleared here so only one cage's blocks are restored. This is called only
        // when no prison is active.
        saved.clear();
        World world = center.getWorld();
        cellWorld = world;
        minX = center.getBlockX() - RADIUS;
        maxX = center.getBlockX() + RADIUS;
        minZ = center.getBlockZ() - RADIUS;
        maxZ = center.getBlockZ() + RADIUS;
        minY = center.getBlockY();
        // Five layers from minY to maxY inclusive: floor, three layers of bars and air, ceiling.
        // The box is 5×5×5.
        maxY = minY + CELL_HEIGHT;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean side = x == minX || x == maxX || z == minZ || z == maxZ;
                for (int y = minY; y <= maxY; y++) {
                    /* Floor and ceiling in black glass, sides in iron bars, air inside. */
                    boolean cap = y == minY || y == maxY;
                    Material type = cap ? Material.BLACK_STAINED_GLASS
                            : (side ? Material.IRON_BARS : Material.AIR);

                    Block block = world.getBlockAt(x, y, z);
                    // Each state is captured before setType, so the original block, not the cage
                    // block, is what gets restored.
                    saved.add(block.getState());
                    block.setType(type, false);
                }
            }
        }

        /* Blocks are placed without physics, so the iron bars do not connect on their own:
           connectBars recomputes each one's state checking its neighbours. */
        connectBars(world, minX, maxX, minZ, maxZ, minY, maxY);
    }

    /** Recomputes the connections of the iron bars in the sides. */
    private static void connectBars(World world, int minX, int maxX, int minZ, int maxZ,
                                    int minY, int maxY) {
        List<BlockFace> faces = List.of(
                BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean boundary = x == minX || x == maxX || z == minZ || z == maxZ;
                if (!boundary) {
                    continue;
                }
                // Only the middle layers hold bars; the floor and ceiling are glass and are
                // skipped.
                for (int y = minY + 1; y < maxY; y++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (!(block.getBlockData() instanceof MultipleFacing panes)) {
                        continue;
                    }
                    for (BlockFace face : faces) {
                        if (!panes.getAllowedFaces().contains(face)) {
                            continue;
                        }
                        // A bar connects only to neighbouring bars, not to the glass or to outside
                        // blocks, which keeps the walls rendered as straight lines.
                        panes.setFace(face, block.getRelative(face).getType() == Material.IRON_BARS);
                    }
                    block.setBlockData(panes, false);
                }
            }
        }
    }

    /** Restores the saved blocks and teleports the prisoner back. Also stops the timer and removes the titles. */
    private static void release() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Saved blocks are restored with physics off, mirroring how they were placed, so nearby
        // blocks do not react to the intermediate states.
        saved.forEach(state -> state.update(true, false));
        saved.clear();

        // If the prisoner is offline they are not moved back, and the titles are not cleared
        // either; the restore still happens.
        if (prisoner != null && prisoner.isOnline() && returnTo != null) {
            prisoner.teleport(returnTo);
            prisoner.playSound(returnTo, Sound.BLOCK_IRON_DOOR_OPEN, 1f, 1f);
            /* Clears the countdown title for everyone. */
            Bukkit.getOnlinePlayers().forEach(Audience::clearTitle);
        }

        prisoner = null;
        returnTo = null;
        secondsLeft = 0;
        // All state is reset even when the teleport is skipped, so isActive() and
        // isInsideActiveCell() return false from here on.
        cellWorld = null;
    }
}
