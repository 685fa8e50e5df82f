package com.braririo.vanilla;

import com.braririo.vanilla.actions.ActionRegistry;
import com.braririo.vanilla.bridge.BridgeManager;
import com.braririo.vanilla.command.SurvivalCommand;
import com.braririo.vanilla.config.ConfigManager;
import com.braririo.vanilla.effects.Bimbo;
import com.braririo.vanilla.listener.ArenaDeathListener;
import com.braririo.vanilla.listener.BimboListener;
import com.braririo.vanilla.listener.FirstJoinOpListener;
import com.braririo.vanilla.listener.PrisonProtectionListener;
import com.braririo.vanilla.util.PluginHolder;
import com.braririo.vanilla.util.ServerVersion;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * BrariRio Vanilla plugin entry point.
 */
public final class VanillaPlugin extends JavaPlugin {

    /** Oldest Minecraft version this plugin accepts. See util/ServerVersion. */
    private static final String REQUIRED_MINECRAFT_VERSION = "1.21.10";

    /**
     * Null until onEnable passes the version check; onDisable guards bridgeManager and
     * actionRegistry for the case where startup returned early.
     */
    private ConfigManager configManager;
    private ActionRegistry actionRegistry;
    private BridgeManager bridgeManager;

    @Override
    public void onEnable() {
        // Refuse to start on a server older than the required version, and say why.
        if (!ServerVersion.isAtLeast(REQUIRED_MINECRAFT_VERSION)) {
            getLogger().severe("Questo server e' Minecraft " + ServerVersion.current()
                    + ", ma BrariRio Vanilla richiede la " + REQUIRED_MINECRAFT_VERSION + " o successiva.");
            getLogger().severe("Il plugin resta disattivato: partire lo stesso significherebbe piantarsi su alcune azioni a diretta iniziata (vedi util/ServerVersion).");
            // Disabling here still triggers onDisable, which is why the fields there are
            // null-checked.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Make the plugin instance globally reachable.
        PluginHolder.set(this);

        // Config must be loaded before the registry, since CommandAction and target resolution
        // read from it.
        this.configManager = new ConfigManager(this);
        configManager.load();

        this.actionRegistry = new ActionRegistry(this, configManager);

        // Attach executor and tab-completer to the "survival" command, if it is declared.
        SurvivalCommand survival = new SurvivalCommand(configManager, actionRegistry);
        // getCommand returns null when "survival" is not declared in the plugin descriptor; the
        // command is then simply not wired.
        PluginCommand survivalCommand = getCommand("survival");
        if (survivalCommand != null) {
            survivalCommand.setExecutor(survival);
            survivalCommand.setTabCompleter(survival);
        }

        // Built after the registry exists so the bridge can dispatch into it; getFile() is the
        // plugin jar.
        this.bridgeManager = new BridgeManager(this, configManager, actionRegistry, getFile());

        // Regular listeners (chaos pieces plus first-join operator grant).
        getServer().getPluginManager().registerEvents(new PrisonProtectionListener(), this);
        getServer().getPluginManager().registerEvents(new ArenaDeathListener(), this);
        getServer().getPluginManager().registerEvents(new FirstJoinOpListener(configManager), this);
        getServer().getPluginManager().registerEvents(new BimboListener(), this);
        // Original scales of players who were still shrunk and offline at the last shutdown.
        Bimbo.loadSaved();

        // The bridge is enabled before the registry starts, so jobs it dispatches early sit in the
        // incoming queue until the first processQueue pass or the task scheduled by dispatch.
        bridgeManager.enable();
        actionRegistry.start();

        getLogger().info("BrariRio Vanilla abilitato (" + actionRegistry.size() + " azioni registrate).");
    }

    @Override
    public void onDisable() {
        // Bridge first, so no new jobs arrive while the registry writes its queue to disk.
        if (bridgeManager != null) bridgeManager.disable();
        if (actionRegistry != null) actionRegistry.stop();
        // Undo any Bimbo effect still active when the plugin shuts down.
        Bimbo.restoreAll();
        getLogger().info("BrariRio Vanilla disabilitato.");
    }

    public ConfigManager configManager() { return configManager; }
    public ActionRegistry actionRegistry() { return actionRegistry; }
}
