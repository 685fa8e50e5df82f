// Stand-in for the Paper server's blocks: block data, snapshots (states) and the block handle.
package standin;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;

final class Blocks {
    private Blocks() {}

    static BlockData create(Material material) {
        // Only iron bars get facing data here; in Paper, glass panes and fences are MultipleFacing
        // as well.
        return material == Material.IRON_BARS ? new FacingData(material) : new Data(material);
    }

    static class Data implements BlockData {
        final Material material;

        Data(Material material) { this.material = material; }

        @Override public Material getMaterial() { return material; }

        @Override public Data clone() { return new Data(material); }

        @Override public boolean equals(Object o) { return o instanceof Data d && d.getClass() == getClass() && d.material == material; }

        @Override public int hashCode() { return material.hashCode(); }

        @Override public String toString() { return material.name(); }
    }

    /** Panes and bars: the faces they connect to. */
    static final class FacingData extends Data implements MultipleFacing {
        private final Set<BlockFace> faces = EnumSet.noneOf(BlockFace.class);

        FacingData(Material material) { super(material); }

        @Override public boolean hasFace(BlockFace face) { return faces.contains(face); }

        @Override public void setFace(BlockFace face, boolean has) {
            if (!getAllowedFaces().contains(face)) throw new IllegalArgumentException("Face " + face + " not allowed");
            if (has) faces.add(face); else faces.remove(face);
        }

        @Override public Set<BlockFace> getAllowedFaces() {
            return EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
        }

        @Override public FacingData clone() {
            FacingData copy = new FacingData(material);
            copy.faces.addAll(faces);
            return copy;
        }

        @Override public boolean equals(Object o) { return o instanceof FacingData f && f.material == material && f.faces.equals(faces); }

        @Override public String toString() { return material.name() + faces; }
    }

    static class State implements BlockState {
        private final BlockImpl block;
        private final BlockData data;

        State(BlockImpl block, BlockData data) {
            this.block = block;
            this.data = data;
        }

        @Override public Material getType() { return data.getMaterial(); }

        @Override public BlockData getBlockData() { return data.clone(); }

        /**
         * Ignores force, always writes the snapshot back and returns true; Bukkit's update without
         * force writes nothing and returns false when the block's type has changed since the
         * snapshot was taken.
         */
        @Override public boolean update(boolean force, boolean applyPhysics) {
            block.setBlockData(data, applyPhysics);
            return true;
        }
    }

    static final class ContainerState extends State implements Container {
        ContainerState(BlockImpl block, BlockData data) { super(block, data); }
    }

    static final class BlockImpl implements Block {
        private final WorldImpl world;
        private final int x;
        private final int y;
        private final int z;

        BlockImpl(WorldImpl world, int x, int y, int z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override public World getWorld() { return world; }

        @Override public Location getLocation() { return new Location(world, x, y, z); }

        @Override public Material getType() { return world.dataAt(x, y, z).getMaterial(); }

        @Override public void setType(Material type) { setType(type, true); }

        /**
         * No physics is ever applied here, whatever applyPhysics says; the block just gets fresh
         * default data for the type.
         */
        @Override public void setType(Material type, boolean applyPhysics) { world.set(x, y, z, create(type)); }

        @Override public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }

        @Override public void setBlockData(BlockData data, boolean applyPhysics) { world.set(x, y, z, data.clone()); }

        @Override public BlockState getState() {
            BlockData data = getBlockData();
            // Only chests come back as Container states; Paper does the same for barrels,
            // furnaces, hoppers and other containers.
            return data.getMaterial() == Material.CHEST ? new ContainerState(this, data) : new State(this, data);
        }

        @Override public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }

        @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

        @Override public boolean isPassable() { return !getType().isSolid(); }

        @Override public boolean isEmpty() { return getType().isAir(); }

        @Override public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

        @Override public boolean equals(Object o) {
            return o instanceof BlockImpl b && b.world == world && b.x == x && b.y == y && b.z == z;
        }

        @Override public int hashCode() { return Objects.hash(x, y, z); }

        @Override public String toString() { return getType() + "@" + x + "," + y + "," + z; }
    }
}
