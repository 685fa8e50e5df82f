// Stand-in for Paper 1.21.10's org.bukkit.entity.AbstractSkeleton: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;


public interface AbstractSkeleton extends Monster {
    void setShouldBurnInDay(boolean shouldBurnInDay);
}
