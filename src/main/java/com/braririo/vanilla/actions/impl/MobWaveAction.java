/*
 * For each target, spawns quantity mobs at random points near the player, each type drawn from a
 * fixed table, and aims each one at that player. Zombies are also kept from burning in daylight.
 */
package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.util.Locations;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;

/**
 * "Mob" — summons a mixed wave of hostile mobs around the target, each aggro'd onto them.
 */
public final class MobWaveAction implements VanillaAction {

    /**
     * Each entry has an equal chance of being drawn, so adding a type here widens the mix without
     * other changes.
     */
    private static final EntityType[] TYPES = {
            EntityType.ZOMBIE, EntityType.SPIDER, EntityType.CAVE_SPIDER, EntityType.SILVERFISH,
    };
    /**
     * Radius in blocks handed to Locations.randomNearby around the target.
     */
    private static final double SPAWN_RADIUS = 5.0;

    @Override
    public String label() {
        return "Mob";
    }

    @Override public int maxQuantity() { return 20; }

    @Override
    public void run(ActionContext context) {
        var random = ThreadLocalRandom.current();
        for (Player target : context.targets()) {
            for (int i = 0; i < context.quantity(); i++) {
                // The nextInt bound is exclusive, so the index stays within 0 to length - 1.
                EntityType type = TYPES[random.nextInt(TYPES.length)];
                Entity spawned = target.getWorld().spawnEntity(
                        Locations.randomNearby(target.getLocation(), SPAWN_RADIUS), type);
                // Day-proof zombies so the wave does not burn off mid-fight.
                if (spawned instanceof Zombie zombie) {
                    zombie.setShouldBurnInDay(false);
                }
                // setTarget only exists on Mob; any spawned entity that is not a Mob is left
                // without a target.
                if (spawned instanceof Mob mob) {
                    mob.setTarget(target);
                }
            }
        }
    }

}
