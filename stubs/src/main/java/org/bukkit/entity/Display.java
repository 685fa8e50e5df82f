// Stand-in for Paper 1.21.10's org.bukkit.entity.Display: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    void setBrightness(Brightness brightness);

    void setViewRange(float range);

    void setTeleportDuration(int duration);

    void setTransformation(Transformation transformation);

    void setInterpolationDelay(int ticks);

    void setInterpolationDuration(int duration);

    class Brightness {
        private final int blockLight;
        private final int skyLight;

        /**
         * No 0 to 15 range check here, unlike Bukkit.
         */
        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }
}
