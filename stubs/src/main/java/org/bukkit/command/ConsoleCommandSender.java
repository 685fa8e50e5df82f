// Stand-in for Paper 1.21.10's org.bukkit.command.ConsoleCommandSender: only the members this plugin (or its stand-in server) uses.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
