// Stand-in for Paper 1.21.10's org.bukkit.entity.Damageable: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;


public interface Damageable extends Entity {
    void damage(double amount);

    double getHealth();

    void setHealth(double health);
}
