// Stand-in for Paper 1.21.10's org.bukkit.entity.BlockDisplay: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {
    BlockData getBlock();

    void setBlock(BlockData block);
}
