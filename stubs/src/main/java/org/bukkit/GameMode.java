// Stand-in for Paper 1.21.10's org.bukkit.GameMode: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
