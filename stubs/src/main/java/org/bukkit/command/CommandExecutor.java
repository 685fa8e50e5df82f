// Stand-in for Paper 1.21.10's org.bukkit.command.CommandExecutor: only the members this plugin (or its stand-in server) uses.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
