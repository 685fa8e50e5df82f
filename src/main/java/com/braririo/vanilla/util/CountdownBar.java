/*
 * Shows a boss bar to the players online when it is created, and runs a timer task every 10 ticks.
 * Each run adds 10 elapsed ticks, plays a sound on each new whole second, and passes the elapsed
 * count to a callback from the factory that rewrites the label and progress. Once elapsed reaches
 * the total, the task stops, hides the bar and runs onEnd. addSeconds can extend a running bar,
 * and stop() ends it early without running onEnd.
 */
package com.braririo.vanilla.util;

import java.util.function.Consumer;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Boss bar a tempo mostrata a tutti i giocatori online: si aggiorna ogni
 * mezzo secondo e si chiude da sola allo scadere.
 */
public final class CountdownBar {

    private final BossBar bar;
    private final BukkitTask task;
    private int elapsedTicks;
    /**
     * Not final, so addSeconds can raise it while the task is running.
     */
    private int totalTicks;
    private int lastTickSecond = -1;

    private CountdownBar(String label, BossBar.Color color, int ticks,
                         Consumer<Integer> onTick, Runnable onEnd) {
        this.totalTicks = ticks;
        this.bar = BossBar.bossBar(Component.text(label, NamedTextColor.WHITE), 1f, color,
                BossBar.Overlay.PROGRESS);
        Bukkit.getOnlinePlayers().forEach(p -> p.showBossBar(bar));

        task = Bukkit.getScheduler().runTaskTimer(PluginHolder.get(), () -> {
            // With 15 seconds the total is 300 ticks, so the task ends on its 30th run.
            elapsedTicks += 10;
            if (elapsedTicks >= totalTicks) {
                stop();
                if (onEnd != null) onEnd.run();
                return;
            }
            // Tik udibile a ogni secondo trascorso.
            int second = elapsedTicks / 20;
            // The first run has elapsed 10, which is second 0 and differs from -1, so the first
            // sound plays after half a second and then once per second.
            if (second != lastTickSecond) {
                lastTickSecond = second;
                Feedback.playCountdownTick();
            }
            if (onTick != null) onTick.accept(elapsedTicks);
        }, 10L, 10L);
    }

    /** Timer a secondi: etichetta "Nome: Ns" aggiornata a ogni passo, la barra scende. */
    public static CountdownBar seconds(String name, BossBar.Color color, int seconds, Runnable onEnd) {
        // The one-element array lets the callback reach the instance being built. The callback
        // reads self[0] only when the task runs, 10 ticks later, after it has been assigned.
        final CountdownBar[] self = new CountdownBar[1];
        self[0] = new CountdownBar(name + ": " + seconds + "s", color, seconds * 20, elapsed -> {
            int total = self[0].totalTicks;
            // Total 300 and elapsed 110 give 190 / 20 = 9 seconds, rounded down.
            int remaining = Math.max(0, (total - elapsed) / 20);
            self[0].bar.name(Component.text(name + ": " + remaining + "s", NamedTextColor.WHITE));
            self[0].bar.progress(Math.max(0f, Math.min(1f, (float) (total - elapsed) / total)));
        }, onEnd);
        return self[0];
    }

    /** Timer percentuale: sale da 0 a 100. */
    public static CountdownBar percentage(String name, BossBar.Color color, int seconds, Runnable onEnd) {
        final CountdownBar[] self = new CountdownBar[1];
        self[0] = new CountdownBar(name + ": 0%", color, seconds * 20, elapsed -> {
            int total = self[0].totalTicks;
            // Total 300 and elapsed 150 give 15000 / 300 = 50%.
            int pct = Math.min(100, elapsed * 100 / total);
            self[0].bar.name(Component.text(name + ": " + pct + "%", NamedTextColor.WHITE));
            self[0].bar.progress(Math.max(0f, Math.min(1f, (float) elapsed / total)));
        }, onEnd);
        return self[0];
    }

    /** Estende la durata della barra; valori non positivi vengono ignorati. */
    public void addSeconds(int extra) {
        if (extra > 0) totalTicks += extra * 20;
    }

    public int remainingTicks() {
        return Math.max(0, totalTicks - elapsedTicks);
    }

    public void stop() {
        // Guarded so that calling stop again, after the end check has already stopped it, does not
        // cancel twice.
        if (task != null && !task.isCancelled()) task.cancel();
        for (Player p : Bukkit.getOnlinePlayers()) p.hideBossBar(bar);
    }
}
