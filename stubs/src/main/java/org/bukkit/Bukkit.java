// Stand-in for Paper 1.21.10's org.bukkit.Bukkit: only the members this plugin (or its stand-in server) uses.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /**
     * Replaces any earlier server without complaint in this stub, unlike Bukkit, which throws once
     * a server is already set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static String getBukkitVersion() { return server.getBukkitVersion(); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static List<World> getWorlds() { return server.getWorlds(); }
}
