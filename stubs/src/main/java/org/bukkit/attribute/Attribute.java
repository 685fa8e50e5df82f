// Stand-in for Paper 1.21.10's org.bukkit.attribute.Attribute: only the members this plugin (or its stand-in server) uses.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Attribute extends Keyed {
    Attribute MAX_HEALTH = of("max_health");
    Attribute SCALE = of("scale");

    private static Attribute of(String key) {
        NamespacedKey namespaced = NamespacedKey.minecraft(key);
        return () -> namespaced;
    }
}
