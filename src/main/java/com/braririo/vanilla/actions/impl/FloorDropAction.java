/*
 * For each target, gathers a 3x3 column of blocks under the player's feet, quantity layers deep,
 * and hands them to TempBlocks to be set to air for a fixed time. A yellow countdown bar with the
 * same duration is started once, however many targets there are.
 */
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
 * "Pavimento che cede" — digs a 3x3 hole beneath the target the given number of blocks
 * deep, temporarily (restored on its own once the effect is over).
 */
public final class FloorDropAction implements VanillaAction {

    private static final int RESTORE_SECONDS = 8;

    @Override
    public String label() {
        return "Pavimento che cede";
    }

    @Override public int maxQuantity() { return 5; }

    @Override
    public void run(ActionContext context) {
        CountdownBar.seconds(label(), BossBar.Color.YELLOW, RESTORE_SECONDS, null);
        for (Player target : context.targets()) {
            var start = target.getLocation().getBlock();
            List<Block> hole = new ArrayList<>();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Depth starts at 1, so the block the player stands in is untouched; quantity
                    // 3 collects 9 × 3 = 27 blocks.
                    for (int depth = 1; depth <= context.quantity(); depth++) {
                        hole.add(start.getRelative(dx, -depth, dz));
                    }
                }
            }
            // Seconds become ticks at 20 per second: 8 × 20 = 160.
            TempBlocks.replace(context.plugin(), hole, Material.AIR, RESTORE_SECONDS * 20L);
        }
    }
}
