package com.braririo.vanilla.util;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Tutto quello che arriva "sul server": titolo grande in alto, suono, stile.
 * Centralizzato così TUTTI gli eventi si comportano allo stesso modo.
 */
public final class Feedback {

    /** Rosso scuro: colore dedicato al nome del donatore. */
    public static final NamedTextColor DONOR_COLOR = NamedTextColor.DARK_RED;

    /**
     * Fade in, stay and fade out: 0.1 s, 1.6 s and 0.3 s, about 2 seconds on screen in all.
     */
    private static final Title.Times TIMES = Title.Times.times(
            Duration.ofMillis(100), Duration.ofMillis(1600), Duration.ofMillis(300));

    private static final float TICK_PITCH = 1.8f;   // tono alto per il tik del timer

    private Feedback() {}

    /** Nome donatore in grassetto, non corsivo, rosso scuro. */
    public static Component donorName(String name) {
        return Component.text(name, DONOR_COLOR).decoration(TextDecoration.BOLD, true)
                .decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Annuncio evento: titolo grande + sottotitolo col donatore in rosso (vuoto
     * se manca) + suono pallino, il tutto in un task sul main thread.
     */
    public static void announce(String eventName, String donorLine) {
        Component sub = donorLine == null || donorLine.isBlank()
                ? Component.empty()
                : Component.text(donorLine, NamedTextColor.RED);
        Title title = Title.title(Component.text(eventName, NamedTextColor.YELLOW), sub, TIMES);
        // The title is built on the calling thread. Only showing it and playing sounds are
        // scheduled, so announce can be called from any thread.
        Bukkit.getScheduler().runTask(PluginHolder.get(), () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.showTitle(title);
                playOrb(p);
            }
        });
    }

    /** Solo suono del pallino a tutti, sul main thread. */
    public static void orbOnly() {
        Bukkit.getScheduler().runTask(PluginHolder.get(), () -> {
            for (Player p : Bukkit.getOnlinePlayers()) playOrb(p);
        });
    }

    public static void playOrb(Player p) {
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,
                SoundCategory.MASTER, 1f, 1f);
    }

    /** Tik secondo-per-secondo per i timer. Main thread. */
    public static void playCountdownTick() {
        // Unlike announce, this schedules nothing. The caller must already be on the main thread,
        // as CountdownBar's timer is.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,
                    SoundCategory.MASTER, 0.6f, TICK_PITCH);
        }
    }
}
