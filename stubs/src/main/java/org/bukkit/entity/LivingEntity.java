// Stand-in for Paper 1.21.10's org.bukkit.entity.LivingEntity: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Attributable, Damageable {
    boolean addPotionEffect(PotionEffect effect);

    PotionEffect getPotionEffect(PotionEffectType type);

    void setRemoveWhenFarAway(boolean remove);

    boolean getRemoveWhenFarAway();
}
