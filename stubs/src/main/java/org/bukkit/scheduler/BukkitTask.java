// Stand-in for Paper 1.21.10's org.bukkit.scheduler.BukkitTask: only the members this plugin (or its stand-in server) uses.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    boolean isSync();

    boolean isCancelled();

    void cancel();
}
