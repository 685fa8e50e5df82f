// Stand-in for Paper 1.21.10's org.bukkit.block.Container: only the members this plugin (or its stand-in server) uses.
package org.bukkit.block;

public interface Container extends TileState {
}
