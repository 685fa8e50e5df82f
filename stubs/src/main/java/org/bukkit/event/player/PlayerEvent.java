// Stand-in for Paper 1.21.10's org.bukkit.event.player.PlayerEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {
    protected Player player;

    public PlayerEvent(Player who) { this.player = who; }

    public final Player getPlayer() { return player; }
}
