// Stand-in for Paper 1.21.10's org.bukkit.event.server.ServerListPingEvent: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event.server;

import net.kyori.adventure.text.Component;

public class ServerListPingEvent extends ServerEvent {
    private Component motd;

    public ServerListPingEvent(Component motd) { this.motd = motd; }

    public Component motd() { return motd; }

    public void motd(Component motd) { this.motd = motd; }
}
