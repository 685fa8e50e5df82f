package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.util.Locations;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * "Creeper" — spawns the given number of creepers near the target, each aggro'd
 * onto them. When {@code context.power()} is at least 1 the creepers spawn charged.
 */
public final class CreeperAttackAction implements VanillaAction {

    /**
     * Creepers appear within four blocks of the target, using Locations.randomNearby.
     */
    private static final double SPAWN_RADIUS = 4.0;

    @Override
    public String label() {
        return "Creeper";
    }

    @Override public int maxQuantity() { return 10; }

    @Override
    public void run(ActionContext context) {
        // Any power of 1 or more charges every creeper spawned by this call; zero or a negative
        // power leaves them uncharged.
        boolean charged = context.power() >= 1;
        for (Player target : context.targets()) {
            for (int i = 0; i < context.quantity(); i++) {
                // The spawned entity is cast to Creeper because spawnEntity was asked for
                // EntityType.CREEPER.
                Creeper creeper = (Creeper) target.getWorld().spawnEntity(
                        Locations.randomNearby(target.getLocation(), SPAWN_RADIUS), EntityType.CREEPER);
                creeper.setPowered(charged);
                creeper.setTarget(target);
            }
        }
    }
}
