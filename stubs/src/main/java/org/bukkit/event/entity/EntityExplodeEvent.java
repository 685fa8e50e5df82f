// Stand-in for Paper 1.21.10's org.bukkit.event.entity.EntityExplodeEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private final List<Block> blocks;

    /**
     * The location is dropped; Paper keeps it.
     */
    public EntityExplodeEvent(Entity what, Location location, List<Block> blocks) {
        super(what);
        this.blocks = blocks;
    }

    public List<Block> blockList() { return blocks; }

    @Override public boolean isCancelled() { return cancelled; }

    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
