// Stand-in for Paper 1.21.10's org.bukkit.event.entity.EntityDeathEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityDeathEvent extends EntityEvent {
    public EntityDeathEvent(LivingEntity what) { super(what); }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
}
