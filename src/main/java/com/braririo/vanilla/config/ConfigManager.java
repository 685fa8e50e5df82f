package com.braririo.vanilla.config;

import com.braririo.vanilla.bridge.AppLink;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Thin wrapper around the plugin's config.yml. Values changed through the
 * setters are saved immediately and persist across restarts.
 *
 * On updates we never overwrite a user-modified config.yml. On the first load
 * with a fresh install we copy the bundled defaults. On later loads we merge
 * any keys the bundled default introduced that aren't already in the user's
 * config by appending them — preserving the user's comments and edits.
 */
public final class ConfigManager {
    /** Registro delle versioni del plugin: {@code braririo_vanilla_app.{version,url}}. */
    private static final String VERSION_CHECK_URL = "https://api.updates.example/api/minecraft/version";

    private final JavaPlugin plugin;
    private File configFile;
    private YamlConfiguration config;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        plugin.getDataFolder().mkdirs();
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            // Creates config.yml from the bundled resource; the false flag means an existing file
            // is never overwritten.
            plugin.saveResource("config.yml", false);
        } else {
            // Runs before the load below so keys appended here are visible to this load's getters.
            patchMissingKeys();
        }
        this.config = YamlConfiguration.loadConfiguration(configFile);
    }

    /**
     * Append bundled-default keys that are missing from the on-disk config.
     * Uses plain string append so the user's comments and existing values
     * remain untouched.
     */
    private void patchMissingKeys() {
        var loaded = YamlConfiguration.loadConfiguration(configFile);
        var bundled = loadBundledDefaults();

        var missing = new YamlConfiguration();
        boolean any = false;
        // Only top-level keys are compared, so a new nested key under an existing section is not
        // appended.
        for (String key : bundled.getKeys(false)) {
            if (!loaded.isSet(key)) {
                // The whole bundled subtree is copied, so a missing section arrives with all its
                // defaults.
                missing.set(key, bundled.get(key));
                any = true;
            }
        }
        // Nothing is written when every top-level key exists, so repeated loads leave the file
        // unchanged.
        if (!any) return;

        // Opened in append mode (true), leaving the existing text and comments intact; the
        // appended block is plain YAML at top level.
        try (FileWriter writer = new FileWriter(configFile, StandardCharsets.UTF_8, true)) {
            writer.write("\n# --- Chiavi aggiunte automaticamente da un aggiornamento del plugin ---\n");
            writer.write(missing.saveToString());
        } catch (IOException e) {
            plugin.getLogger().warning("Impossibile aggiornare config.yml con le chiavi mancanti: " + e.getMessage());
        }
    }

    private YamlConfiguration loadBundledDefaults() {
        var cfg = new YamlConfiguration();
        try (InputStream in = plugin.getResource("config.yml")) {
            // A missing bundled resource yields an empty config, so no keys count as missing and
            // nothing is appended.
            if (in != null) {
                cfg.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Impossibile leggere i default interni di config.yml: " + e.getMessage());
        }
        return cfg;
    }

    public void save() {
        try {
            // Rewrites the file from the in-memory config, so comments in the user's file are
            // dropped on the first setter call.
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Impossibile salvare config.yml: " + e.getMessage());
        }
    }

    public int appPort() {
        return config.getInt("app_port", AppLink.DEFAULT_PORT);
    }

    public long bridgePollIntervalSeconds() {
        return config.getLong("pollIntervalSeconds", 1L);
    }

    public String mainUser() {
        return config.getString("main_user", "");
    }

    public void setMainUser(String value) {
        config.set("main_user", value);
        save();
    }

    public boolean fallbackToEveryone() {
        return config.getBoolean("fallback_to_everyone", true);
    }

    public boolean firstJoinOpGranted() {
        return config.getBoolean("first_join_op_granted", false);
    }

    public void setFirstJoinOpGranted(boolean value) {
        config.set("first_join_op_granted", value);
        save();
    }

    public boolean showDonationTitle() {
        return config.getBoolean("show_donation_title", true);
    }

    public boolean brandingActionBar() {
        return config.getBoolean("branding_action_bar", true);
    }

    public boolean brandingMotd() {
        return config.getBoolean("branding_motd", true);
    }

    /**
     * Hard cap applied to any "how many" quantity of an action.
     * Clamped to [1, ∞).
     */
    public int maxQuantityPerAction() {
        // A configured 0 or negative value becomes 1, so callers can always rely on at least one.
        return Math.max(1, config.getInt("max_quantity_per_action", 64));
    }

    /** Whether command actions are processed at all. Default OFF. */
    public boolean allowCommandAction() {
        return config.getBoolean("allow_command_action", false);
    }

    /** Address of the plugin's version registry, read by the update check. */
    public String updateCheckUrl() {
        return config.getString("update_check_url", VERSION_CHECK_URL);
    }
}
