// Stand-in for Paper 1.21.10's org.bukkit.entity.Tameable: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;


public interface Tameable extends Animals {
    boolean isTamed();

    void setTamed(boolean tame);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer tamer);
}
