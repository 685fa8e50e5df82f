// Stand-in for Paper 1.21.10's org.bukkit.Material: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** Kinds: a = air, l = liquid, s = solid block, p = passable block, n = block that is no item, i = item, t = tool or armour. */
public enum Material {
    AIR('a', 0), CAVE_AIR('a', 0), WATER('l', 100), LAVA('l', 100),
    STONE('s', 6), GRASS_BLOCK('s', 0.6f), DIRT('s', 0.5f), BEDROCK('s', 3600000), OBSIDIAN('s', 1200),
    GLASS('s', 0.3f), BLACK_STAINED_GLASS('s', 0.3f), IRON_BARS('s', 6), MAGMA_BLOCK('s', 0.5f),
    STONE_BRICKS('s', 6), GOLD_BLOCK('s', 6), CHEST('s', 2.5f), BARRIER('s', 3600000), SPAWNER('s', 5),
    RESPAWN_ANCHOR('s', 1200), END_PORTAL_FRAME('s', 3600000), SHORT_GRASS('p', 0), TORCH('p', 0),
    END_PORTAL('n', 3600000), NETHER_PORTAL('n', 0), END_GATEWAY('n', 3600000),
    COOKED_BEEF('i', 0), DIAMOND('i', 0), GOLDEN_APPLE('i', 0), IRON_INGOT('i', 0), ENDER_PEARL('i', 0),
    WOODEN_SWORD('t', 0), WOODEN_PICKAXE('t', 0), WOODEN_AXE('t', 0), WOODEN_SHOVEL('t', 0), WOODEN_HOE('t', 0),
    STONE_SWORD('t', 0), STONE_PICKAXE('t', 0), STONE_AXE('t', 0), STONE_SHOVEL('t', 0), STONE_HOE('t', 0),
    IRON_SWORD('t', 0), IRON_PICKAXE('t', 0), IRON_AXE('t', 0), IRON_SHOVEL('t', 0), IRON_HOE('t', 0),
    GOLDEN_SWORD('t', 0), GOLDEN_PICKAXE('t', 0), GOLDEN_AXE('t', 0), GOLDEN_SHOVEL('t', 0), GOLDEN_HOE('t', 0),
    DIAMOND_SWORD('t', 0), DIAMOND_PICKAXE('t', 0), DIAMOND_AXE('t', 0), DIAMOND_SHOVEL('t', 0), DIAMOND_HOE('t', 0),
    NETHERITE_SWORD('t', 0), NETHERITE_PICKAXE('t', 0), NETHERITE_AXE('t', 0), NETHERITE_SHOVEL('t', 0),
    NETHERITE_HOE('t', 0),
    LEATHER_HELMET('t', 0), LEATHER_CHESTPLATE('t', 0), LEATHER_LEGGINGS('t', 0), LEATHER_BOOTS('t', 0),
    CHAINMAIL_HELMET('t', 0), CHAINMAIL_CHESTPLATE('t', 0), CHAINMAIL_LEGGINGS('t', 0), CHAINMAIL_BOOTS('t', 0),
    IRON_HELMET('t', 0), IRON_CHESTPLATE('t', 0), IRON_LEGGINGS('t', 0), IRON_BOOTS('t', 0),
    GOLDEN_HELMET('t', 0), GOLDEN_CHESTPLATE('t', 0), GOLDEN_LEGGINGS('t', 0), GOLDEN_BOOTS('t', 0),
    DIAMOND_HELMET('t', 0), DIAMOND_CHESTPLATE('t', 0), DIAMOND_LEGGINGS('t', 0), DIAMOND_BOOTS('t', 0),
    NETHERITE_HELMET('t', 0), NETHERITE_CHESTPLATE('t', 0), NETHERITE_LEGGINGS('t', 0), NETHERITE_BOOTS('t', 0);

    private final char kind;
    private final float blastResistance;

    Material(char kind, float blastResistance) {
        this.kind = kind;
        this.blastResistance = blastResistance;
    }

    public static Material matchMaterial(String name) {
        String normalized = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]", "_");
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public boolean isItem() { return kind == 's' || kind == 'p' || kind == 'i' || kind == 't'; }

    public boolean isAir() { return kind == 'a'; }

    public boolean isSolid() { return kind == 's'; }

    /**
     * Gives 0 for items and tools in this stub, unlike Bukkit, which rejects a material that is
     * not a block.
     */
    public float getBlastResistance() { return blastResistance; }

    public int getMaxStackSize() { return kind == 't' ? 1 : this == ENDER_PEARL ? 16 : 64; }

    public BlockData createBlockData() { return Bukkit.getServer().createBlockData(this); }
}
