package com.braririo.vanilla.listener;

import com.braririo.vanilla.effects.Prison;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/** Tiene intera la cella della prigione attiva e il prigioniero dentro. */
public final class PrisonProtectionListener implements Listener {

    /**
     * Any break inside the active cell is cancelled, whoever the player is, so neither the
     * prisoner nor an outsider can open it.
     */
    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        if (Prison.isInsideActiveCell(e.getBlock().getLocation())) e.setCancelled(true);
    }

    // Le esplosioni (es. la pioggia di TNT sul tetto) lasciano stare i blocchi della cella.
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent e) {
        // Only the cell's blocks leave the list. The explosion itself and the damage outside the
        // cell still happen.
        e.blockList().removeIf(b -> Prison.isInsideActiveCell(b.getLocation()));
    }

    /**
     * Same rule for explosions whose source is a block rather than an entity, such as a bed going
     * off.
     */
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent e) {
        e.blockList().removeIf(b -> Prison.isInsideActiveCell(b.getLocation()));
    }

    // Niente fughe con perla o chorus; i teletrasporti della prigione stessa passano.
    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        TeleportCause cause = e.getCause();
        // Only pearl and chorus jumps are stopped, and only for the prisoner. Any other cause,
        // including the prison's own moves, goes through.
        if ((cause == TeleportCause.ENDER_PEARL || cause == TeleportCause.CHORUS_FRUIT)
                && Prison.isPrisoner(e.getPlayer())) {
            e.setCancelled(true);
        }
    }
}
