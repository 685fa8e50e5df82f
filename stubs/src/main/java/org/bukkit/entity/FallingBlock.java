// Stand-in for Paper 1.21.10's org.bukkit.entity.FallingBlock: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;


public interface FallingBlock extends Entity {
    void setDropItem(boolean drop);

    void setHurtEntities(boolean hurtEntities);
}
