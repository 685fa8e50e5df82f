package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.PluginHolder;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Sottosopra: per 15 secondi il giocatore ha la nausea e lo sguardo viene
 * bloccato verso l'alto mentre ruota di continuo su se stesso.
 */
public final class UpsideDown {

    public static final int SECONDS = 15;

    private static final long STEP_TICKS = 2L;          // refresh ogni 0.1s

    // Gradi di rotazione orizzontale aggiunti a ogni passo.
    private static final float SPIN_PER_STEP = 4f;
    private static final float LOOK_UP = -90f;          // pitch: sguardo verso l'alto

    private UpsideDown() {}

    public static void apply(Player target) {
        CountdownBar bar = CountdownBar.seconds("Sottosopra", BossBar.Color.PURPLE, SECONDS, null);

        // Potion durations are in ticks, 20 per second, so 15 seconds gives 300.
        int ticks = SECONDS * 20;
        // Nausea 2 per tutta la durata dell'effetto.
        target.addPotionEffect(new PotionEffect(
                PotionEffectType.NAUSEA, ticks, 1, false, false, false));
        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT,
                SoundCategory.MASTER, 1f, 0.6f);

        // Rotazione: a ogni passo lo sguardo gira e resta puntato in alto;
        // si ferma a fine durata o se il giocatore esce o muore.
        new BukkitRunnable() {
            private int elapsed = 0;
            private float yaw = target.getLocation().getYaw();

            @Override
            public void run() {
                if (elapsed >= ticks || !target.isOnline() || target.isDead()) {
                    cancel();
                    bar.stop();
                    return;
                }
                // This counts game ticks, not runs. At 2 ticks per run, the 300-tick limit is
                // reached after 150 runs.
                elapsed += STEP_TICKS;
                // Yaw builds up in this field instead of being read back each run, so the spin
                // never resets. 4 degrees every 2 ticks is 40 degrees per second.
                yaw += SPIN_PER_STEP;
                Location l = target.getLocation();
                l.setYaw(yaw);
                l.setPitch(LOOK_UP);
                // Only the teleport turns the player. Editing the location from getLocation alone
                // has no effect on the view.
                target.teleport(l);
            }
        }.runTaskTimer(PluginHolder.get(), 0L, STEP_TICKS);
    }
}
