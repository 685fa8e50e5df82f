// Stand-in for Paper 1.21.10's org.bukkit.Sound: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public interface Sound extends Keyed {
    Sound ENTITY_ITEM_BREAK = of("entity.item.break");
    Sound ENTITY_WOLF_AMBIENT = of("entity.wolf.ambient");
    Sound ENTITY_EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    Sound BLOCK_IRON_DOOR_CLOSE = of("block.iron_door.close");
    Sound BLOCK_IRON_DOOR_OPEN = of("block.iron_door.open");
    Sound ENTITY_GENERIC_EXPLODE = of("entity.generic.explode");
    Sound AMBIENT_NETHER_WASTES_MOOD = of("ambient.nether_wastes.mood");
    Sound UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
    Sound ENTITY_BLAZE_DEATH = of("entity.blaze.death");
    Sound ENTITY_ENDER_DRAGON_FLAP = of("entity.ender_dragon.flap");
    Sound WEATHER_RAIN_ABOVE = of("weather.rain.above");
    Sound ENTITY_PLAYER_SPLASH_HIGH_SPEED = of("entity.player.splash.high_speed");
    Sound BLOCK_LAVA_EXTINGUISH = of("block.lava.extinguish");
    Sound ENTITY_ENDERMAN_SCREAM = of("entity.enderman.scream");
    Sound ENTITY_ENDERMAN_TELEPORT = of("entity.enderman.teleport");

    /**
     * Each constant here is a lambda that holds only its key and skips any registry, whereas Paper
     * fetches sound constants from the server's sound registry.
     */
    private static Sound of(String key) {
        NamespacedKey namespaced = NamespacedKey.minecraft(key);
        return () -> namespaced;
    }
}
