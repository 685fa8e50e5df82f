/*
 * Runs one shared acid-rain storm across every loaded world. start either opens a new storm with a
 * countdown bar and a once-per-second damage loop, or, while both are live, only lengthens the
 * countdown and the weather. The static active and timer fields are the shared state. stop, which
 * is also handed to the bar as its end callback, cancels the loop, drops the bar and clears the
 * storm everywhere.
 */
package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.PluginHolder;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acid rain: starts/extends a storm in every world and periodically damages
 * any player standing outside with nothing above their head.
 * Repeated activations EXTEND the storm instead of stacking additional loops.
 */
public final class AcidRain {
    private static final double DAMAGE_PER_SECOND = 1.0;
    private static BukkitRunnable active;
    private static CountdownBar timer;

    private AcidRain() {
    }

    /** Returns the effective duration in seconds (the new end of the storm). */
    public static int start(int seconds) {
        // Extending path: the worlds are re-synced to the bar's remaining ticks, so 1010 ticks
        // left gives 1010 ticks of weather and returns 50, since integer division drops the half
        // second.
        if (active != null && timer != null) {
            timer.addSeconds(seconds);
            int leftTicks = timer.remainingTicks();
            for (World world : Bukkit.getWorlds()) {
                world.setStorm(true);
                world.setWeatherDuration(leftTicks);
            }
            return leftTicks / 20;
        }
        // Clears any half-set state, such as a timer left without a loop, before a fresh storm
        // begins.
        stop();
        for (World world : Bukkit.getWorlds()) {
            world.setStorm(true);
            world.setWeatherDuration(seconds * 20);
        }
        timer = CountdownBar.seconds("Pioggia acida", BossBar.Color.GREEN, seconds, AcidRain::stop);
        active = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (!isExposed(player)) {
                        continue;
                    }
                    player.damage(DAMAGE_PER_SECOND);
                    Location at = player.getLocation().add(0, 1, 0);
                    at.getWorld().spawnParticle(
                            Particle.ITEM_SLIME, at, 12, 0.4, 0.8, 0.4, 0.0);
                    player.playSound(at, Sound.BLOCK_LAVA_EXTINGUISH, 0.6f, 1.6f);
                }
            }
        };
        // The first hit lands one second after start, then one every 20 ticks.
        active.runTaskTimer(PluginHolder.get(), 20L, 20L);
        return seconds;
    }

    private static boolean isExposed(Player player) {
        Location at = player.getLocation();
        if (!at.getWorld().hasStorm()) {
            return false;
        }
        // A player is exposed when no block sits above them: ground at 64 with feet at block 65
        // counts, a roof at 70 does not.
        return at.getWorld().getHighestBlockYAt(at) <= at.getBlockY();
    }

    public static void stop() {
        if (active != null && !active.isCancelled()) {
            active.cancel();
        }
        active = null;
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        // Ends rain in every world, including worlds that were already storming before start.
        for (World world : Bukkit.getWorlds()) {
            world.setStorm(false);
        }
    }
}
