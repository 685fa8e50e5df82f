// Stand-in for Paper 1.21.10's org.bukkit.event.Event: only the members this plugin (or its stand-in server) uses.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
