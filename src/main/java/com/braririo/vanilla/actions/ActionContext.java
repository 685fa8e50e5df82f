package com.braririo.vanilla.actions;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Everything an action needs to do its job — handed in fresh for every execution. */
public record ActionContext(
        /** The owning plugin. */
        JavaPlugin plugin,
        /** Already clamped to at least 1 and at most the plugin-wide and per-action caps. */
        int quantity,
        /** Value of the optional "power" field, 0 when missing, never negative. */
        int power,
        /** Name of the donor, or "BrariRio" when none was given. */
        String donorName,
        /** The resolved targets. Never empty: when it would be, the action isn't run at all. */
        List<Player> targets,
        /** Free text sent along with the action, possibly null or blank. */
        String commandText) {

    /** The first resolved target. Never null, since targets is never empty. */
    public Player firstTarget() {
        // Safe because the registry skips execution when no targets resolve.
        return targets.get(0);
    }
}
