// Stand-in for Paper 1.21.10's org.bukkit.block.TileState: only the members this plugin (or its stand-in server) uses.
package org.bukkit.block;

public interface TileState extends BlockState {
}
