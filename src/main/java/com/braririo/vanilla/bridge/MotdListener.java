package com.braririo.vanilla.bridge;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

/** Riga di stato multiplayer: "POWERED BY BRARIRIO  [versione]" in viola con la versione grigia. */
public final class MotdListener implements Listener {

    private static final TextColor VERSION_GRAY = TextColor.color(0x9A9A9A);
    private static final String BRAND_TEXT = "ᴘᴏᴡᴇʀᴇᴅ ʙʏ ᴛɪᴋꜰᴏʀɢᴇ";

    /** Versione del server senza il suffisso dopo il primo trattino. */
    private final String versionText;

    public MotdListener(String versionText) {
        this.versionText = versionText;
    }

    @EventHandler
    public void onServerListPing(ServerListPingEvent event) {
        // Bold is switched off on the version part because it would otherwise inherit bold from
        // the brand component.
        Component motd = GradientText.build(BRAND_TEXT)
                .append(Component.text("  [" + versionText + "]", VERSION_GRAY).decoration(TextDecoration.BOLD, false));
        // The MOTD is rebuilt on every ping, using the version text fixed at construction.
        event.motd(motd);
    }
}
