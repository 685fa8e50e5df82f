package com.braririo.vanilla.util;

import com.braririo.vanilla.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A chi applicare gli effetti. */
public final class Targets {

    private Targets() {}

    /** Utente principale se online, altrimenti tutti (se il config lo permette). */
    public static List<Player> resolve(ConfigManager config) {
        String main = config.mainUser();
        if (main != null && !main.isBlank()) {
            Player p = Bukkit.getPlayerExact(main.trim());
            if (p != null && p.isOnline()) {
                return List.of(p);
            }
            // If a main user is named but offline, the list is empty unless fallback is allowed,
            // and the effect reaches nobody.
            if (!config.fallbackToEveryone()) {
                return List.of();
            }
        }
        // A new list is returned each time. This is also reached when no main user is configured.
        return new ArrayList<>(Bukkit.getOnlinePlayers());
    }
}
