// Stand-in for Paper 1.21.10's org.bukkit.event.player.PlayerJoinEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player playerJoined) { super(playerJoined); }
}
