// Stand-in for Paper 1.21.10's org.bukkit.Keyed: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
