// Stand-in for Paper 1.21.10's org.bukkit.event.server.ServerEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public abstract class ServerEvent extends Event {
}
