// Stand-in for Paper 1.21.10's org.bukkit.Particle: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public enum Particle {
    DUST, LARGE_SMOKE, CAMPFIRE_SIGNAL_SMOKE, CLOUD, SPLASH, FALLING_WATER, ITEM_SLIME;

    public static class DustOptions {
        private final Color color;
        private final float size;

        /**
         * Accepts a null colour, which Bukkit rejects.
         */
        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
