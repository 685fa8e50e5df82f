// Stand-in for Paper 1.21.10's io.papermc.paper.plugin.configuration.PluginMeta: only the members this plugin (or its stand-in server) uses.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();

    String getVersion();
}
