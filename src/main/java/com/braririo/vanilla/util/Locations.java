package com.braririo.vanilla.util;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;

public final class Locations {

    private Locations() {}

    /** Punto casuale entro un raggio in orizzontale; se il blocco non è attraversabile torna l'origine. */
    public static Location randomNearby(Location origin, double radius) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // The radius must be positive, or nextDouble throws. The offset fills a square, not a
        // circle, at the origin's height.
        Location loc = origin.clone().add(
                rnd.nextDouble(-radius, radius), 0, rnd.nextDouble(-radius, radius));
        // Niente punti dentro un blocco solido.
        if (!loc.getBlock().isPassable()) {
            loc = origin.clone();
        }
        return loc;
    }
}
