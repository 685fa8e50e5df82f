// Stand-in for Paper 1.21.10's org.bukkit.entity.Creeper: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;


public interface Creeper extends Monster {
    void setPowered(boolean value);

    boolean isPowered();
}
