package com.braririo.vanilla.listener;

import com.braririo.vanilla.config.ConfigManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Concede l'OP al primo giocatore che entra sul server (uno solo: i successivi
 * non lo ricevono). Il flag {@code firstJoinOpGranted} nel config segna che la
 * concessione è già avvenuta.
 */
public final class FirstJoinOpListener implements Listener {

    private final ConfigManager config;

    public FirstJoinOpListener(ConfigManager config) {
        this.config = config;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (config.firstJoinOpGranted()) return;   // già concesso a qualcuno

        Player p = e.getPlayer();
        // OP goes to whichever player joins first while the flag is false, with no check on the
        // name.
        p.setOp(true);
        // The flag is set right after granting, so every later join returns early at the check
        // above.
        config.setFirstJoinOpGranted(true);

        p.sendMessage(Component.text(
                "Sei operatore: eri il primo a entrare su questo server.", NamedTextColor.GREEN));
        p.sendMessage(Component.text(
                "I regali arrivano dall'app BrariRio aperta su questo PC. Prova con /survival stato.",
                NamedTextColor.GRAY));

        // The grant is written to the server log so it can be traced afterwards.
        p.getServer().getLogger().info(
                "[BrariRio] " + p.getName() + " e' stato reso operatore: primo accesso al server.");
    }
}
