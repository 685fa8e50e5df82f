// Stand-in for Paper 1.21.10's org.bukkit.enchantments.Enchantment: only the members this plugin (or its stand-in server) uses.
package org.bukkit.enchantments;

import java.util.function.Predicate;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public abstract class Enchantment implements Keyed {
    public static final Enchantment SHARPNESS = of("sharpness", 5, name -> name.endsWith("_SWORD") || name.endsWith("_AXE"));
    public static final Enchantment EFFICIENCY = of("efficiency", 5, Enchantment::isTool);
    public static final Enchantment FORTUNE = of("fortune", 3, Enchantment::isTool);
    public static final Enchantment PROTECTION = of("protection", 4, Enchantment::isArmour);
    public static final Enchantment UNBREAKING = of("unbreaking", 3, Enchantment::isGear);
    public static final Enchantment MENDING = of("mending", 1, Enchantment::isGear);

    public abstract int getMaxLevel();

    public abstract boolean canEnchantItem(ItemStack item);

    private static boolean isTool(String name) {
        return name.endsWith("_PICKAXE") || name.endsWith("_AXE") || name.endsWith("_SHOVEL") || name.endsWith("_HOE");
    }

    private static boolean isArmour(String name) {
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS")
                || name.endsWith("_BOOTS");
    }

    private static boolean isGear(String name) {
        return isTool(name) || isArmour(name) || name.endsWith("_SWORD");
    }

    private static Enchantment of(String key, int maxLevel, Predicate<String> fits) {
        NamespacedKey namespaced = NamespacedKey.minecraft(key);
        return new Enchantment() {
            @Override public NamespacedKey getKey() { return namespaced; }

            @Override public int getMaxLevel() { return maxLevel; }

            // Only the material name's suffix is tested, so shears or bows give false even for
            // efficiency or unbreaking, whereas Paper checks the enchantment's item tags.
            @Override public boolean canEnchantItem(ItemStack item) { return fits.test(item.getType().name()); }

            @Override public String toString() { return key; }
        };
    }
}
