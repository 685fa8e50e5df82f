// Stand-in for Paper 1.21.10's org.bukkit.event.entity.EntityEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
    protected Entity entity;

    public EntityEvent(Entity what) { this.entity = what; }

    public Entity getEntity() { return entity; }
}
