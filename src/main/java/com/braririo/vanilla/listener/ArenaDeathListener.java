/*
 * Forwards each player death to FloorIsLava, and on respawn asks FloorIsLava for a location,
 * replacing the respawn point only when it returns one.
 */
package com.braririo.vanilla.listener;

import com.braririo.vanilla.effects.FloorIsLava;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/** Inoltra morti e respawn a FloorIsLava, che può indicare dove far rinascere il giocatore. */
public final class ArenaDeathListener implements Listener {

    /**
     * MONITOR runs after every other priority, so FloorIsLava sees the death once other handlers
     * are done with it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent e) {
        FloorIsLava.onDeath(e.getEntity());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onRespawn(PlayerRespawnEvent e) {
        Location arena = FloorIsLava.respawnFor(e.getPlayer());
        // Null means FloorIsLava has no arena spot, so the server's own respawn location stays.
        if (arena != null) e.setRespawnLocation(arena);
    }
}
