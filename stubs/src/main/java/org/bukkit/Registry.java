// Stand-in for Paper 1.21.10's org.bukkit.Registry: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

import standin.KeyedRegistry;

public interface Registry<T extends Keyed> extends Iterable<T> {
    /**
     * Only these six enchantments and, below, nine effects are registered here, unlike Paper's
     * full registries.
     */
    Registry<Enchantment> ENCHANTMENT = new KeyedRegistry<>(List.of(Enchantment.SHARPNESS, Enchantment.EFFICIENCY,
            Enchantment.FORTUNE, Enchantment.PROTECTION, Enchantment.UNBREAKING, Enchantment.MENDING));
    Registry<PotionEffectType> EFFECT = new KeyedRegistry<>(List.of(PotionEffectType.SPEED,
            PotionEffectType.SLOWNESS, PotionEffectType.MINING_FATIGUE, PotionEffectType.STRENGTH, PotionEffectType.JUMP_BOOST,
            PotionEffectType.NAUSEA, PotionEffectType.RESISTANCE, PotionEffectType.BLINDNESS, PotionEffectType.DARKNESS));

    T get(NamespacedKey key);
}
