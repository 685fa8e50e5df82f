// Stand-in for Paper 1.21.10's org.bukkit.plugin.PluginManager: only the members this plugin (or its stand-in server) uses.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);

    void disablePlugin(Plugin plugin);
}
