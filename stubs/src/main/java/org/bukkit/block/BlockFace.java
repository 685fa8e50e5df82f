// Stand-in for Paper 1.21.10's org.bukkit.block.BlockFace: only the members this plugin (or its stand-in server) uses.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Only six faces, unlike Bukkit, which also has diagonals and SELF.
     */
    NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0), UP(0, 0), DOWN(0, 0);

    private final int modX;
    private final int modZ;

    BlockFace(int modX, int modZ) {
        this.modX = modX;
        this.modZ = modZ;
    }

    public int getModX() { return modX; }

    public int getModY() { return this == UP ? 1 : this == DOWN ? -1 : 0; }

    public int getModZ() { return modZ; }
}
