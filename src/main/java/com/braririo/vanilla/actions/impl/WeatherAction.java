/*
 * Sets the world's weather for a number of minutes taken from the action context. It sets storm
 * and thunder together, so the result is either rain with thunder or clear skies.
 */
package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;

import org.bukkit.World;

/** Fissa il meteo: tempesta (pioggia + tuoni) oppure sereno, per i minuti ordinati. */
public final class WeatherAction implements VanillaAction {

    private static final int TICKS_PER_MINUTE = 20 * 60;

    private final boolean storm;
    private final String label;

    public WeatherAction(boolean storm, String label) {
        this.storm = storm;
        this.label = label;
    }

    @Override public String label() { return label; }
    @Override public int maxQuantity() { return 60; }

    @Override
    public void run(ActionContext ctx) {
        World world = ctx.firstTarget().getWorld();
        // Minutes become ticks at 1200 per minute, so quantity 5 gives 6000 ticks, and the cap of
        // 60 gives 72000. Both durations get the same value, so rain and thunder end together.
        int ticks = ctx.quantity() * TICKS_PER_MINUTE;
        world.setStorm(storm);
        world.setThundering(storm);
        world.setWeatherDuration(ticks);
        world.setThunderDuration(ticks);
    }
}
