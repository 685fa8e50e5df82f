package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs the command a donation carries, {@code quantity} times, through the console.
 * The one substitution done here is {@code {donor}}, replaced by the donor's name.
 *
 * <p>Disabled by default (see {@code ConfigManager#allowCommandAction}): a payload
 * that can run an arbitrary console command must be switched on deliberately.
 */
public final class CommandAction implements VanillaAction {

    /**
     * Two ticks between repeats, so five commands span about 8 ticks.
     */
    private static final long STEP_TICKS = 2L;

    private final ConfigManager config;
    /** Warn only once per start, not once per donation. */
    private boolean warnedDisabled;

    public CommandAction(ConfigManager config) {
        this.config = config;
    }

    @Override
    public String label() {
        return "Comando";
    }

    @Override
    public int maxQuantity() {
        return 5;
    }

    @Override
    public void run(ActionContext context) {
        // With the switch off, nothing runs at all; the flag below only limits how often the
        // warning is logged.
        if (!config.allowCommandAction()) {
            if (!warnedDisabled) {
                warnedDisabled = true;
                context.plugin().getLogger().warning(
                        "È arrivata un'azione \"comando\" dalla dashboard, ma l'esecuzione dei comandi è "
                        + "disattivata: metti allow_command_action: true in config.yml e riavvia per "
                        + "abilitarla. (Questo avviso compare una volta sola per avvio.)");
            }
            return;
        }
        String raw = context.commandText();
        if (raw == null || raw.isBlank()) {
            context.plugin().getLogger().warning(
                    "Azione \"comando\" senza nessun comando da eseguire: ignorata.");
            return;
        }
        // The donor's name goes INTO a command, so it is stripped of the two
        // characters that would let it close a quoted string or escape it.
        String donor = context.donorName().replaceAll("[\"\\\\]", "");
        // Only the donor placeholder is substituted; the rest of the command text is passed
        // through as it arrived.
        String command = raw.replace("{donor}", donor);

        // A command runs as CONSOLE and has no position of its own, so relative
        // coordinates would resolve against the console rather than the target.
        // `execute as … at …` pins both the executor and the position to the
        // first target.
        String target = context.firstTarget().getName();
        String dispatched = "execute as " + target + " at " + target + " run " + command;

        new BukkitRunnable() {
            private int done;

            @Override
            public void run() {
                // The string is built once before the timer starts, so every repeat dispatches the
                // same text.
                if (done >= context.quantity()) {
                    this.cancel();
                    return;
                }
                // One per run of the timer, so repeated commands are spread over ticks.
                done++;
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), dispatched);
            }
        }.runTaskTimer(context.plugin(), 0L, STEP_TICKS);
    }
}
