// Stand-in for Paper 1.21.10's org.bukkit.event.entity.PlayerDeathEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) { super(player); }

    @Override
    public Player getEntity() { return (Player) entity; }
}
