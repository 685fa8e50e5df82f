// Stand-in for Paper 1.21.10's org.bukkit.scheduler.BukkitTask: only the members this plugin (or its stand-in server) uses.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
