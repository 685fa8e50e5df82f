// Stand-in for Paper 1.21.10's org.bukkit.SoundCategory: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

public enum SoundCategory { MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE, UI }
