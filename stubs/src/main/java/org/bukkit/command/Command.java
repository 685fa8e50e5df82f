// Stand-in for Paper 1.21.10's org.bukkit.command.Command: only the members this plugin (or its stand-in server) uses.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private String permission;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }

    public String getPermission() { return permission; }

    public void setPermission(String permission) { this.permission = permission; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Gives an empty list, unlike Bukkit, whose default offers matching online player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return List.of(); }
}
