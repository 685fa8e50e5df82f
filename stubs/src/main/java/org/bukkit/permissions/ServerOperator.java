// Stand-in for Paper 1.21.10's org.bukkit.permissions.ServerOperator: only the members this plugin (or its stand-in server) uses.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
