package com.braririo.vanilla.util;

import org.bukkit.Bukkit;

/**
 * Versione Minecraft del server e confronto con quella richiesta.
 *
 * <p>Su un server più vecchio alcune azioni usano parti dell'API che lì non
 * esistono e si pianterebbero a diretta iniziata: per questo VanillaPlugin
 * rifiuta di partire e lo dice subito nel log.
 */
public final class ServerVersion {

    private ServerVersion() {}

    /** La versione Minecraft riportata dal server, es. "1.21.10" (senza il suffisso dopo il primo trattino). */
    public static String current() {
        // "1.21.10-R0.1-SNAPSHOT" gives "1.21.10". A version with no dash comes back whole.
        return Bukkit.getBukkitVersion().split("-")[0];
    }

    /** Vero se il server è alla versione indicata o più nuovo; le parti mancanti contano 0. */
    public static boolean isAtLeast(String required) {
        String[] have = current().split("\\.");
        String[] want = required.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            // Confronto numerico parte per parte: 1.21.9 è più vecchia di 1.21.10.
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int w = i < want.length ? Integer.parseInt(want[i]) : 0;
            // The first part that differs decides; later parts are not looked at.
            if (h != w) return h > w;
        }
        // Equal in every part counts as new enough.
        return true;
    }
}
