// Stand-in for Paper 1.21.10's org.bukkit.block.BlockState: only the members this plugin (or its stand-in server) uses.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface BlockState {
    Material getType();

    BlockData getBlockData();

    boolean update(boolean force, boolean applyPhysics);
}
