// Stand-in for Paper 1.21.10's org.bukkit.event.block.BlockExpEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockExpEvent extends BlockEvent {
    public BlockExpEvent(Block block) { super(block); }
}
