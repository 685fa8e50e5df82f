package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.TempBlocks;

import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Places a temporary water source above the target and lets it wash over them. */
public final class WaterSplashAction implements VanillaAction {

    private static final int RESTORE_SECONDS = 5;

    @Override
    public String label() {
        return "Secchiata d'acqua";
    }

    @Override
    public void run(ActionContext context) {
        CountdownBar.seconds(label(), BossBar.Color.BLUE, RESTORE_SECONDS, null);
        for (Player target : context.targets()) {
            var above = target.getLocation().getBlock().getRelative(0, 2, 0);
            // The water lasts as long as the bar. The block two above the feet is the one just over
            // the player's head.
            TempBlocks.replace(context.plugin(), List.of(above), Material.WATER, RESTORE_SECONDS * 20L);
        }
    }
}
