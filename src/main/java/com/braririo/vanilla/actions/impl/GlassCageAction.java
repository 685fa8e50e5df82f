package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.TempBlocks;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * "Gabbia di vetro" — surrounds the target with a glass cage for a limited
 * time, then it disappears (restored on its own once the effect is over). {@code quantity}
 * maps to the number of seconds the cage stays in place.
 */
public final class GlassCageAction implements VanillaAction {

    @Override
    public String label() {
        return "Gabbia di vetro";
    }

    @Override public int maxQuantity() { return 120; }

    @Override
    public void run(ActionContext context) {
        // Quantity is read as seconds for both the bar and the block lifetime; 120 seconds means
        // 2400 ticks.
        CountdownBar.seconds(label(), BossBar.Color.WHITE, context.quantity(), null);
        for (Player target : context.targets()) {
            var feet = target.getLocation().getBlock();
            // A 3x3 ring of glass walls, floor and ceiling around the player.
            List<Block> shell = new ArrayList<>();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Floor and ceiling cover the full 3x3, while the walls skip the centre
                    // column. That leaves the player's feet and head spaces open, for 9 + 9 + 8 +
                    // 8 = 34 blocks in all.
                    shell.add(feet.getRelative(dx, -1, dz)); // floor
                    shell.add(feet.getRelative(dx, 2, dz));  // ceiling
                    if (dx != 0 || dz != 0) {
                        shell.add(feet.getRelative(dx, 0, dz));
                        shell.add(feet.getRelative(dx, 1, dz));
                    }
                }
            }
            TempBlocks.replace(context.plugin(), shell, Material.GLASS, context.quantity() * 20L);
        }
    }
}
