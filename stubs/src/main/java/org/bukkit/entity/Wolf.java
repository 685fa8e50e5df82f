// Stand-in for Paper 1.21.10's org.bukkit.entity.Wolf: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Wolf extends Tameable {
    DyeColor getCollarColor();

    void setCollarColor(DyeColor color);
}
