package com.braririo.vanilla.actions.impl;

import com.braririo.vanilla.actions.ActionContext;
import com.braririo.vanilla.actions.ActionDeferred;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.command.SurvivalCommand;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;

/**
 * Una donazione Survival porta «/survival …»: questa azione la fa eseguire
 * alla console, dopo averla ripulita e confrontata con l'allowlist.
 */
public final class SurvivalCommandAction implements VanillaAction {

    /**
     * I sottocomandi che una donazione può far eseguire al plugin.
     */
    private static final List<String> ALLOWED = List.of(
            "fulmini", "tnt", "meteorite", "pioggiameteoriti", "tornado", "poweredcreeper",
            "summon", "give", "mineralset", "fuffi", "effect", "clearinventory",
            "randomtp", "bimbo", "upsidedown", "jumpscare", "prison",
            "reducetime", "floorislava", "acidrain");

    @Override
    public String label() {
        return "Survival";
    }

    @Override
    public int maxQuantity() {
        // Only one run per donation; any repetition is left to the command itself.
        return 1;
    }

    /** Il testo a schermo lo gestisce questa azione. */
    @Override
    public boolean ownsScreenText() {
        // Returning true marks this action as handling its own screen text.
        return true;
    }

    @Override
    public void run(ActionContext context) {
        String raw = context.commandText();
        if (raw == null || raw.isBlank()) {
            context.plugin().getLogger().warning("Azione Survival di "
                    + context.donorName() + " NON eseguita: il comando arrivato dal sito "
                    + "e' vuoto. Controlla l'azione in Azioni & Eventi.");
            return;
        }

        // La stringa va alla console: un valore con ; o a capo diventerebbe
        // più comandi, quindi quei caratteri vengono tolti.
        String command = raw.replace('\n', ' ').replace('\r', ' ').replace(';', ' ').trim();
        if (command.isEmpty()) {
            context.plugin().getLogger().warning("Azione Survival di "
                    + context.donorName() + " NON eseguita: il comando '" + raw
                    + "' e' vuoto una volta tolti a capo e ';'.");
            return;
        }
        // Only the first word is checked against the allowlist, in lowercase; the arguments are
        // not checked.
        String sub = command.split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
        if (!ALLOWED.contains(sub)) {
            context.plugin().getLogger().warning("Azione Survival di "
                    + context.donorName() + " NON eseguita: sottocomando '" + sub
                    + "' non ammesso (comando: '" + command + "'). "
                    + "Ammessi: " + String.join(", ", ALLOWED) + ".");
            return;
        }

        // Scarta un eventuale rinvio rimasto da prima, esegue, poi raccoglie
        // quello prodotto da questa esecuzione e lo rilancia.
        SurvivalCommand.takeDeferral();
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "survival " + command);
        ActionDeferred deferred = SurvivalCommand.takeDeferral();
        if (deferred != null) {
            // A deferral produced by the command is thrown to the caller as an ActionDeferred.
            throw deferred;
        }
    }
}
