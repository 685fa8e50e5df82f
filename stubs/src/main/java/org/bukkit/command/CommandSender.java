// Stand-in for Paper 1.21.10's org.bukkit.command.CommandSender: only the members this plugin (or its stand-in server) uses.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    void sendMessage(String message);

    Server getServer();

    String getName();
}
