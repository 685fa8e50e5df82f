// Stand-in for Paper 1.21.10's org.bukkit.entity.AnimalTamer: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;


public interface AnimalTamer {
    String getName();

    java.util.UUID getUniqueId();
}
