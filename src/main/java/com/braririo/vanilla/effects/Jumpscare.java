package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.PluginHolder;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * "Jumpscare": an enderman scream plus a few seconds of darkness and
 * blindness, followed by the elder guardian's full-screen effect
 * (client-side only, pure cosmetics).
 */
public final class Jumpscare {
    private static final int DARKNESS_SECONDS = 6;

    private Jumpscare() {
    }

    public static void scare(Player target) {
        // The returned bar is not kept and gets no end callback.
        CountdownBar.seconds("Buio", BossBar.Color.PURPLE, DARKNESS_SECONDS, null);
        target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 20 * DARKNESS_SECONDS, 0));
        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20 * DARKNESS_SECONDS, 0));
        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_SCREAM,
                SoundCategory.MASTER, 1f, 0.6f);
        new BukkitRunnable() {
            @Override
            public void run() {
                // Skipped if the player logged out during the two-tick delay.
                if (target.isOnline()) {
                    target.showElderGuardian(true);
                }
            }
        }.runTaskLater(PluginHolder.get(), 2L);
    }
}
