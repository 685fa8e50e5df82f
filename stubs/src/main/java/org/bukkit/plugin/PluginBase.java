// Stand-in for Paper 1.21.10's org.bukkit.plugin.PluginBase: only the members this plugin (or its stand-in server) uses.
package org.bukkit.plugin;

public abstract class PluginBase implements Plugin {
    @Override
    public final String getName() { return getPluginMeta().getName(); }
}
