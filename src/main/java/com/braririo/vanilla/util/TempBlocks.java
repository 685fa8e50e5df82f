package com.braririo.vanilla.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Trasformazioni del terreno temporanee: cambia i blocchi e li RIPRISTINA
 * da soli allo scadere. Salva lo stato prima di modificare e salta i
 * contenitori e i blocchi protetti (bedrock, portali, spawner...).
 */
public final class TempBlocks {

    /** Blocchi con ripristino pendente: mai toccati una seconda volta. */
    private static final Set<Block> HELD = new HashSet<>();

    private static final Set<Material> PROTECTED = Set.of(
            Material.BEDROCK, Material.BARRIER, Material.END_PORTAL, Material.END_PORTAL_FRAME,
            Material.NETHER_PORTAL, Material.END_GATEWAY,
            Material.SPAWNER, Material.RESPAWN_ANCHOR);

    private TempBlocks() {}

    /**
     * Sostituisce i blocchi con {@code to} e li ripristina tutti dopo {@code ticks}.
     * I blocchi con ripristino pendente (già scelti da un altro evento) vengono saltati.
     */
    public static void replace(JavaPlugin plugin, Collection<Block> blocks, Material to, long ticks) {
        List<Block> picked = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        for (Block b : blocks) {
            if (!canTouch(b)) continue;
            // The block is marked held before it changes, so a block listed twice in one call is
            // changed only once.
            HELD.add(b);
            picked.add(b);
            states.add(b.getState());                  // stato originale SALVATO
            b.setType(to, false);                      // senza aggiornamenti di fisica
        }
        if (picked.isEmpty()) return;

        // Each saved state is written back with force, even if the block changed again in the
        // meantime.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (BlockState s : states) {
                s.update(true, false);                 // ripristino forzato, senza fisica
            }
            // Blocks are released only after the restore, so another event cannot save the
            // temporary material as the original.
            picked.forEach(HELD::remove);
        }, ticks);
    }

    private static boolean canTouch(Block b) {
        if (HELD.contains(b)) return false;
        if (PROTECTED.contains(b.getType())) return false;
        // Containers are skipped, so their blocks and contents are never replaced.
        return !(b.getState() instanceof Container);
    }
}
