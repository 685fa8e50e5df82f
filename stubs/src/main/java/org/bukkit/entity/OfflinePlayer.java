// Stand-in for Paper 1.21.10's org.bukkit.entity.OfflinePlayer: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator, AnimalTamer {
    boolean isOnline();
}
