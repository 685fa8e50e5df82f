package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.util.CountdownBar;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Applies a single timed potion effect to the target. One class parameterized over
 * the {@link PotionEffectType} keeps every timed-effect action trivially shallow — see {@link GiveItemAction}.
 *
 * <p>{@code quantity} maps to the duration in seconds; {@code power} maps to the
 * amplifier (level 1..5 -> amplifier 0..4), so a heavier donation hits harder.
 */
public final class PotionEffectAction implements VanillaAction {

    /** Highest effect level a donation can reach. */
    private static final int MAX_LEVEL = 5;

    private final PotionEffectType type;
    private final String label;

    public PotionEffectAction(PotionEffectType type, String label) {
        this.type = type;
        this.label = label;
    }

    @Override
    public String label() {
        return label;
    }

    /** {@code quantity} is a duration in seconds here. */
    @Override
    public int maxQuantity() {
        return 300;
    }

    @Override
    public void run(ActionContext context) {
        // Power is clamped to the range 1..5 before subtracting 1, so 0 or a negative power gives
        // amplifier 0 and 9 gives 4.
        int amplifier = Math.max(1, Math.min(context.power(), MAX_LEVEL)) - 1;
        // Seconds become ticks: 300 seconds is 6000 ticks.
        PotionEffect effect = new PotionEffect(type, context.quantity() * 20, amplifier);
        // Show the effect's name and remaining time on screen.
        CountdownBar.seconds(label, BossBar.Color.BLUE, context.quantity(), null);
        for (Player target : context.targets()) {
            target.addPotionEffect(effect);
        }
    }
}
