package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.PluginHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * "Bimbo": shrinks the player to 55% of normal scale for one minute.
 *
 * Stacking applies to duration only: a new activation extends the current
 * timer by one minute instead of resetting it or compounding the scale. The
 * original scale is captured ONCE at the first activation and only restored
 * when the whole stack expires.
 */
public final class Bimbo {
    public static final int SECONDS = 60;
    private static final double SCALE = 0.55;

    private static final class Session {
        final double original;
        long endsAtMs;
        CountdownBar bar;
        BukkitTask task;

        Session(double original, long endsAtMs) {
            this.original = original;
            this.endsAtMs = endsAtMs;
        }
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();
    /** Original scales saved when a player went offline mid-effect. */
    private static final Map<UUID, Double> RESTORE_ON_JOIN = new HashMap<>();
    /** Where RESTORE_ON_JOIN is kept between a shutdown and the next start. */
    private static final String RESTORE_FILE = "bimbo-restore.yml";

    private Bimbo() {
    }

    /** Applies or extends the effect. Returns false if scaling is unsupported. */
    public static boolean apply(Player target) {
        AttributeInstance attribute = target.getAttribute(Attribute.SCALE);
        if (attribute == null) {
            return false;
        }
        UUID uuid = target.getUniqueId();
        long now = System.currentTimeMillis();
        Session session = ACTIVE.get(uuid);
        if (session == null) {
            Double carried = RESTORE_ON_JOIN.remove(uuid);
            // An original scale saved while the player was offline takes priority over the current
            // base value, which may still be the shrunken 0.55.
            session = new Session(carried != null ? carried : attribute.getBaseValue(),
                    now);
            ACTIVE.put(uuid, session);
        }
        // Stack = extend the timer, never compound the scale.
        session.endsAtMs = Math.max(now, session.endsAtMs) + SECONDS * 1000L;
        attribute.setBaseValue(SCALE);

        // The old timer and bar are replaced so only one restore is ever scheduled per player.
        if (session.task != null) {
            session.task.cancel();
        }
        if (session.bar != null) {
            session.bar.stop();
        }
        // Rounds up so a partly elapsed second still counts, for example 80.2 s becomes 81.
        int remaining = (int) Math.ceil((session.endsAtMs - now) / 1000.0);
        session.bar = CountdownBar.seconds("Bimbo", BossBar.Color.PINK, remaining, null);
        session.task = Bukkit.getScheduler().runTaskLater(PluginHolder.get(),
                () -> restore(uuid), remaining * 20L);
        return true;
    }

    private static void restore(UUID uuid) {
        // Removing first makes a second restore for the same uuid a no-op.
        Session session = ACTIVE.remove(uuid);
        if (session == null) {
            return;
        }
        if (session.task != null) {
            session.task.cancel();
        }
        if (session.bar != null) {
            session.bar.stop();
        }
        Player player = Bukkit.getPlayer(uuid);
        AttributeInstance attribute = player == null
                ? null : player.getAttribute(Attribute.SCALE);
        if (player != null && player.isOnline() && attribute != null) {
            attribute.setBaseValue(session.original);
        } else {
            // Player not reachable: carry the original scale over to their
            // next join.
            RESTORE_ON_JOIN.put(uuid, session.original);
        }
    }

    /** Restores a player who rejoined after the effect expired mid-offline. */
    public static void onJoin(Player player) {
        if (ACTIVE.containsKey(player.getUniqueId())) {
            return; // a live session still owns the scale
        }
        Double original = RESTORE_ON_JOIN.remove(player.getUniqueId());
        if (original == null) {
            return;
        }
        AttributeInstance attribute = player.getAttribute(Attribute.SCALE);
        if (attribute != null) {
            attribute.setBaseValue(original);
        }
    }

    /** Plugin start: takes back the original scales saved at the last shutdown. */
    public static void loadSaved() {
        File file = new File(PluginHolder.get().getDataFolder(), RESTORE_FILE);
        if (!file.isFile()) {
            return;
        }
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        for (String uuid : saved.getKeys(false)) {
            RESTORE_ON_JOIN.put(UUID.fromString(uuid), saved.getDouble(uuid));
        }
        // Start clean: the file is written again at shutdown.
        file.delete();
    }

    /**
     * Plugin shutdown: restore everyone still shrunk + cancel timers. The original scales of
     * players who are offline are saved for the next start.
     */
    public static void restoreAll() {
        // Iterates over a copy because restore removes entries from ACTIVE.
        for (UUID uuid : new ArrayList<>(ACTIVE.keySet())) {
            restore(uuid);
        }
        if (RESTORE_ON_JOIN.isEmpty()) {
            return;
        }
        YamlConfiguration saved = new YamlConfiguration();
        RESTORE_ON_JOIN.forEach((uuid, original) -> saved.set(uuid.toString(), original));
        try {
            saved.save(new File(PluginHolder.get().getDataFolder(), RESTORE_FILE));
        } catch (IOException e) {
            PluginHolder.get().getLogger().warning("Errore salvando " + RESTORE_FILE + ": " + e.getMessage());
        }
    }
}
