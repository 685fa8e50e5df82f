// Stand-in for Paper 1.21.10's org.bukkit.command.TabCompleter: only the members this plugin (or its stand-in server) uses.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
