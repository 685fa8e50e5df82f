// Stand-in for Paper 1.21.10's org.bukkit.permissions.Permissible: only the members this plugin (or its stand-in server) uses.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
