// Stand-in for Paper 1.21.10's org.bukkit.block.data.BlockData: only the members this plugin (or its stand-in server) uses.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();
}
