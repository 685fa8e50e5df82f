/*
 * Hands a target player one tier of vanilla tools and armor. Each tier stores name prefixes that
 * are joined with fixed piece suffixes and resolved to materials, any stack that does not fit the
 * inventory is dropped at the player's feet, and items can carry the donor's name.
 */
package com.braririo.vanilla.effects;

import com.braririo.vanilla.util.Feedback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Gives a full set of vanilla gear of a chosen tier to the target player.
 */
public final class GearSet {
    /**
     * A null prefix means the tier has no such gear, so LEGNO and PIETRA give only tools and PELLE
     * and MAGLIA only armor.
     */
    public enum Tier {
        LEGNO("WOODEN", null),
        PIETRA("STONE", null),
        PELLE(null, "LEATHER"),
        MAGLIA(null, "CHAINMAIL"),
        FERRO("IRON", "IRON"),
        ORO("GOLDEN", "GOLDEN"),
        DIAMANTE("DIAMOND", "DIAMOND"),
        NETHERITE("NETHERITE", "NETHERITE");

        private final String toolPrefix;
        private final String armorPrefix;

        Tier(String toolPrefix, String armorPrefix) {
            this.toolPrefix = toolPrefix;
            this.armorPrefix = armorPrefix;
        }
    }

    private static final List<String> TOOLS = List.of(
            "SWORD", "PICKAXE", "AXE", "SHOVEL", "HOE");
    private static final List<String> ARMOR = List.of(
            "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS");

    private GearSet() {
    }

    public static Tier parse(String raw) {
        try {
            // Locale.ROOT keeps upper-casing independent of the server locale; unknown names yield
            // null, so " ferro " gives FERRO while "iron" gives null.
            return Tier.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** @return number of items given. */
    public static int give(Player target, Tier tier, String donor) {
        List<ItemStack> items = new ArrayList<>();
        if (tier.toolPrefix != null) {
            for (String tool : TOOLS) {
                // Builds names such as IRON_SWORD; a name with no matching material is skipped, so
                // FERRO yields 5 + 4 = 9 items.
                Material material = Material.matchMaterial(tier.toolPrefix + "_" + tool);
                if (material != null) {
                    items.add(named(material, donor));
                }
            }
        }
        if (tier.armorPrefix != null) {
            for (String piece : ARMOR) {
                Material material = Material.matchMaterial(tier.armorPrefix + "_" + piece);
                if (material != null) {
                    items.add(named(material, donor));
                }
            }
        }
        if (items.isEmpty()) {
            return 0;
        }
        ItemStack[] array = items.toArray(new ItemStack[0]);
        // addItem returns the stacks that did not fit, and those are dropped at the player's
        // location instead of being lost.
        target.getInventory().addItem(array).values()
                .forEach(leftover -> target.getWorld().dropItemNaturally(target.getLocation(), leftover));
        // The count includes items that were dropped rather than stored.
        return array.length;
    }

    private static ItemStack named(Material material, String donor) {
        ItemStack stack = new ItemStack(material);
        if (donor != null && !donor.isBlank()) {
            stack.editMeta(meta -> meta.displayName(Feedback.donorName(donor)));
        }
        return stack;
    }
}
