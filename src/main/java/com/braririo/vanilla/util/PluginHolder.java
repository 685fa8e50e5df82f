package com.braririo.vanilla.util;

import org.bukkit.plugin.java.JavaPlugin;

/** Accesso statico all'istanza (per classi util che non ricevono il plugin). */
public final class PluginHolder {

    private static JavaPlugin plugin;

    private PluginHolder() {}

    /**
     * This must be called before any helper that schedules through get.
     */
    public static void set(JavaPlugin p) {
        plugin = p;
    }

    /**
     * Returns null until set has been called.
     */
    public static JavaPlugin get() {
        return plugin;
    }
}
