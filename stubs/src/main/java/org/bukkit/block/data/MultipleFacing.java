// Stand-in for Paper 1.21.10's org.bukkit.block.data.MultipleFacing: only the members this plugin (or its stand-in server) uses.
package org.bukkit.block.data;

import java.util.Set;

import org.bukkit.block.BlockFace;

public interface MultipleFacing extends BlockData {
    boolean hasFace(BlockFace face);

    void setFace(BlockFace face, boolean has);

    Set<BlockFace> getAllowedFaces();
}
