// Stand-in for Paper 1.21.10's org.bukkit.event.block.BlockEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
    protected Block block;

    public BlockEvent(Block theBlock) { this.block = theBlock; }

    public final Block getBlock() { return block; }
}
