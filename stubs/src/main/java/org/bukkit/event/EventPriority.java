// Stand-in for Paper 1.21.10's org.bukkit.event.EventPriority: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
