package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.TempBlocks;

import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * "Torre" — builds a one-block-wide, {@code quantity}-high tower of stone beneath the
 * player, teleporting them upward as it grows so they end up standing on top.
 * Blocks are temporary — they disappear on their own after the effect ends.
 */
public final class BlockTowerAction implements VanillaAction {

    /**
     * Three ticks between steps, so a 20-block tower takes 60 ticks (3 seconds) to finish.
     */
    private static final long STEP_TICKS = 3L;
    /** How long the placed tower and the matching bossbar must linger. */
    private static final int RESTORE_SECONDS = 12;

    @Override
    public String label() {
        return "Torre";
    }

    @Override public int maxQuantity() { return 20; }

    @Override
    public void run(ActionContext context) {
        CountdownBar.seconds(label(), BossBar.Color.GREEN, RESTORE_SECONDS, null);
        for (Player target : context.targets()) {
            new BukkitRunnable() {
                private int placed;

                @Override
                public void run() {
                    // Stops once the requested height is reached, or early if the player logs off,
                    // so the timer never keeps placing blocks for an absent player.
                    if (placed >= context.quantity() || !target.isOnline()) {
                        this.cancel();
                        return;
                    }
                    // The block at the player's feet becomes stone and the teleport that follows
                    // lifts them onto it; reversing the two would put the stone one block higher,
                    // where the player already stands.
                    var under = target.getLocation().getBlock();
                    // Temporary, it crumbles on its own once the event is over.
                    TempBlocks.replace(context.plugin(), List.of(under), Material.STONE, RESTORE_SECONDS * 20L);
                    target.teleport(target.getLocation().add(0, 1.0, 0));
                    placed++;
                }
            }.runTaskTimer(context.plugin(), 0L, STEP_TICKS);
        }
    }
}
