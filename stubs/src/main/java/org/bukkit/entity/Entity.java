// Stand-in for Paper 1.21.10's org.bukkit.entity.Entity: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    void remove();

    boolean isValid();

    boolean isDead();

    UUID getUniqueId();

    EntityType getType();

    Component customName();

    void customName(Component customName);

    void setCustomNameVisible(boolean flag);

    void setFireTicks(int ticks);
}
