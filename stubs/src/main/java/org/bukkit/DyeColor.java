// Stand-in for Paper 1.21.10's org.bukkit.DyeColor: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public enum DyeColor { WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK }
