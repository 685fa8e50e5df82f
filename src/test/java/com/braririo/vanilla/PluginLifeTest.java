/*
 * Covers the plugin's life on the server: first start with the bundled config, refusal on an older
 * Minecraft version, adding missing keys to an existing config, restoring state and saving queued
 * actions on stop, and giving op to the first player once. job1 and job2 start the server directly
 * rather than through start, so no config is written beforehand.
 */
package com.braririo.vanilla;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1-5: start, refusal, config upgrade, stop, first join op. */
class PluginLifeTest extends PluginTest {

    @Test
    void job1_startCreatesConfigWiresCommandAndListeners() throws Exception {
        // Starts on an empty folder, so the config.yml the plugin writes must match the bundled
        // resource exactly.
        server = StandInServer.start(folder(), "1.21.10", null);
        assertLogged("[INFO] [BrariRioVanilla] BrariRio Vanilla abilitato (31 azioni registrate).");
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), file("config.yml"));
        console("survival stato");
        assertLogged("BrariRio Survival");
        join("Steve");
        assertShown("Steve", "Sei operatore");
    }

    @Test
    void job2_refusesOlderServer() throws Exception {
        // 1.21.9 is below the required 1.21.10. The plugin must end up disabled, and its disable
        // path must still run without an error.
        server = StandInServer.start(folder(), "1.21.9", null);
        assertLogged("[SEVERE] [BrariRioVanilla] Questo server e' Minecraft 1.21.9, ma BrariRio Vanilla richiede la 1.21.10 o successiva.");
        assertLogged("[SEVERE] [BrariRioVanilla] Il plugin resta disattivato");
        assertFalse(server.plugin().isEnabled());
        assertLogged("BrariRio Vanilla disabilitato.");
        assertFalse(logged("Error occurred while disabling"));
    }

    @Test
    void job3_configUpgradeAppendsMissingKeysOnly() throws Exception {
        // The user's file has a comment and two keys. After restart it must still begin with that
        // exact text, gain the missing keys after the marker line, and hold main_user only once.
        String own = "# il mio commento\nmain_user: Alex\napp_port: 1\n";
        Files.createDirectories(dataFolder());
        Files.writeString(dataFolder().resolve("config.yml"), own);
        restart();
        String text = file("config.yml");
        assertTrue(text.startsWith(own));
        assertTrue(text.contains("\n# --- Chiavi aggiunte automaticamente da un aggiornamento del plugin ---\n"));
        assertTrue(text.contains("allow_command_action: false"));
        assertEquals(1, text.split("main_user:").length - 1);
        console("survival stato");
        assertLogged("Bersaglio: Alex");
    }

    @Test
    void job4_stopSavesQueueRestoresBimboAndLogs() throws Exception {
        Player steve = startWithSteve();
        console("survival bimbo");
        // survival bimbo sets the scale attribute to 0.55, and stopping the server puts it back to
        // 1.0.
        assertEquals(0.55, steve.getAttribute(Attribute.SCALE).getBaseValue());
        console("survival bersaglio Alex");
        console("survival give diamond noenchant 1");
        server.stop();
        assertEquals(1.0, steve.getAttribute(Attribute.SCALE).getBaseValue());
        assertLogged("BrariRio Vanilla disabilitato.");
        assertTrue(file("pending-actions.json").contains("\"actions\": []"));
        restart();
        // No tick runs between the poll and the stop, so the donation has not run yet and is
        // written to pending-actions.json.
        app.trigger("{\"action_code\":\"give_diamonds\",\"donor_name\":\"Mario\"}");
        until(() -> app.pending() == 0);
        pause(300);
        server.stop();
        assertTrue(file("pending-actions.json").contains("\"action_code\": \"give_diamonds\""));
        assertLogged("Salvate 1 azioni ancora in coda");
    }

    @Test
    void job5_firstJoinOpOnlyOnce() throws Exception {
        start();
        Player steve = join("Steve");
        Player alex = join("Alex");
        // Steve, joining first, becomes op and Alex does not; first_join_op_granted in config.yml
        // records that the grant was made.
        assertTrue(steve.isOp());
        assertFalse(alex.isOp());
        assertShown("Steve", "Sei operatore: eri il primo a entrare su questo server.");
        assertShown("Steve", "Prova con /survival stato.");
        assertEquals(List.of(), server.shown("Alex"));
        assertTrue(file("config.yml").contains("first_join_op_granted: true"));
    }
}
