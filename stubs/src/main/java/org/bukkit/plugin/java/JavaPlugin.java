// Stand-in for Paper 1.21.10's org.bukkit.plugin.java.JavaPlugin: only the members this plugin (or its stand-in server) uses.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginBase;

/** The stand-in server hands the plugin its context through {@link #init} right after creating it. */
public abstract class JavaPlugin extends PluginBase {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private File file;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private boolean enabled;

    public final void init(Server server, PluginMeta meta, File dataFolder, File file, Logger logger,
                           Map<String, PluginCommand> commands) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.file = file;
        this.logger = logger;
        this.commands = commands;
    }

    @Override public final Server getServer() { return server; }

    @Override public final PluginMeta getPluginMeta() { return meta; }

    @Override public final File getDataFolder() { return dataFolder; }

    protected final File getFile() { return file; }

    @Override public Logger getLogger() { return logger; }

    @Override public final boolean isEnabled() { return enabled; }

    /** Calls onEnable or onDisable when the state changes, as the server's loader does. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /**
     * Only looks the lower-cased name up in the map handed to init; Paper asks the server instead,
     * which also finds aliases and the plugin-prefixed name.
     */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(java.util.Locale.ROOT)); }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = getClass().getClassLoader().getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }

    @Override public void onEnable() {}

    @Override public void onDisable() {}
}
