package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import org.bukkit.entity.Player;

/**
 * Forces the world time of the first target's world to a fixed point.
 *
 * <p>The world clock is 24000 ticks (one Minecraft day); the night/day points
 * are public so other code can use them.
 */
public final class TimeAction implements VanillaAction {

    /** Night. */
    public static final long NIGHT = 13000L;
    /** Morning. */
    public static final long DAY = 1000L;

    /**
     * A tick value on the 0..23999 clock, for example NIGHT or DAY.
     */
    private final long time;
    private final String label;

    public TimeAction(long time, String label) {
        this.time = time;
        this.label = label;
    }

    @Override
    public String label() {
        return label;
    }

    @Override
    public void run(ActionContext context) {
        // Only the first target's world changes, even with targets in several worlds.
        Player target = context.firstTarget();
        target.getWorld().setTime(this.time);
    }
}
