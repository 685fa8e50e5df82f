// Stand-in for Paper 1.21.10's org.bukkit.potion.PotionEffectType: only the members this plugin (or its stand-in server) uses.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = of("speed");
    public static final PotionEffectType SLOWNESS = of("slowness");
    public static final PotionEffectType MINING_FATIGUE = of("mining_fatigue");
    public static final PotionEffectType STRENGTH = of("strength");
    public static final PotionEffectType JUMP_BOOST = of("jump_boost");
    public static final PotionEffectType NAUSEA = of("nausea");
    public static final PotionEffectType RESISTANCE = of("resistance");
    public static final PotionEffectType BLINDNESS = of("blindness");
    public static final PotionEffectType DARKNESS = of("darkness");

    /**
     * Each type here carries nothing but its minecraft key; Paper's types also give a name, a
     * colour and whether they are instant.
     */
    private static PotionEffectType of(String key) {
        NamespacedKey namespaced = NamespacedKey.minecraft(key);
        return new PotionEffectType() {
            @Override public NamespacedKey getKey() { return namespaced; }
        };
    }
}
