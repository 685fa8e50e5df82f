/*
 * Passes every player join straight to Bimbo.onJoin, with no filtering here.
 */
package com.braririo.vanilla.listener;

import com.braririo.vanilla.effects.Bimbo;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Inoltra il join del giocatore all'effetto Bimbo. */
public final class BimboListener implements Listener {

    /**
     * No priority is given, so this runs at NORMAL.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Bimbo.onJoin(e.getPlayer());
    }
}
