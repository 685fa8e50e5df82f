// Stand-in for Paper 1.21.10's org.bukkit.entity.Player: only the members this plugin (or its stand-in server) uses.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;

public interface Player extends HumanEntity, OfflinePlayer {
    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    void showElderGuardian(boolean silent);
}
