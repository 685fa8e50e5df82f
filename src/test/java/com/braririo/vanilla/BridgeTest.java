/*
 * Checks the link between the plugin and the app. Malformed donations are logged and skipped,
 * donations show a title to the target, changes in the app's reachability are reported, the
 * periodic action bar and the MOTD are sent, and an advertised update is downloaded and announced
 * to operators. count is also used by the other test classes.
 */
package com.braririo.vanilla;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.AppStandIn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 6-10: donations, donation title, app link state, branding, update. */
class BridgeTest extends PluginTest {

    /**
     * Sums the amounts of every non-null stack of that material over all the slots getContents
     * returns, so split stacks are counted together.
     */
    static int count(Player player, Material type) {
        int n = 0;
        for (var item : player.getInventory().getContents()) if (item != null && item.getType() == type) n += item.getAmount();
        return n;
    }

    @Test
    void job6_donationsRunKnownActionsAndSkipBadOnes() throws Exception {
        Player steve = startWithSteve();
        // Three bad payloads come first: an unknown code, a JSON value that is not an object, and
        // an object without action_code. Each is logged, and the valid donation after them still
        // runs.
        app.trigger("{\"action_code\":\"nope\"}");
        app.trigger("42");
        app.trigger("{\"exec_cantidad\":1}");
        donate("{\"action_code\":\"give_diamonds\",\"exec_cantidad\":5,\"donor_name\":\"Mario\"}");
        until(() -> count(steve, Material.DIAMOND) == 5);
        assertLogged("Azione sconosciuta ricevuta dal sito: nope (registrate: lightning,");
        assertLogged("Azione BrariRio non valida (non e' un oggetto): 42");
        assertLogged("Azione BrariRio senza action_code: {\"exec_cantidad\":1}");
    }

    @Test
    void job7_donationTitle() throws Exception {
        startWithSteve();
        donate("{\"action_code\":\"give_diamonds\",\"exec_cantidad\":5,\"donor_name\":\"Mario\"}");
        // Titles read "label / donor": give_diamonds with quantity 5 gives "+5 Diamanti", and a
        // custom_label replaces the built-in label.
        until(() -> shown("Steve", "title: +5 Diamanti / Mario"));
        donate("{\"action_code\":\"heal\",\"custom_label\":\"Che cura!\",\"donor_name\":\"Anna\"}");
        until(() -> shown("Steve", "title: Che cura! / Anna"));
        donate("{\"action_code\":\"golden_apple\",\"donor_name\":\" \"}");
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"fuffi\",\"donor_name\":\"Luca\"}");
        until(() -> shown("Steve", "title: Fuffi / "));
        // Turns titles off in the config file and runs survival ricarica before the next donation;
        // the cooked beef arriving proves that donation ran.
        Files.writeString(dataFolder().resolve("config.yml"), file("config.yml").replace("show_donation_title: true", "show_donation_title: false"));
        console("survival ricarica");
        donate("{\"action_code\":\"give_food\",\"donor_name\":\"Mario\"}");
        until(() -> count(server.getPlayerExact("Steve"), Material.COOKED_BEEF) == 1);
        tick(5);
        // shown searches Steve's whole history, so these labels must not have appeared at any
        // point in the test.
        assertFalse(shown("Steve", "Mela d'oro"));
        assertFalse(shown("Steve", "Survival"));
        assertFalse(shown("Steve", "Cibo"));
    }

    @Test
    void job8_appLinkStateChanges() throws Exception {
        int port;
        // Binds port 0 to get a free port and closes the socket at once, so nothing answers there
        // at first and the plugin reports the app as closed.
        try (var socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start("app_port: " + port);
        join("Steve");
        untilLogged("l'app BrariRio non e' aperta su questo PC");
        // Opening AppStandIn on that port, then switching its HTTP status to 503, 401 and 500,
        // moves the link through connected, maintenance, no access and a generic error, each
        // awaited in the log.
        AppStandIn desktop = new AppStandIn(port, null, null);
        try {
            untilLogged("collegato all'app BrariRio");
            desktop.status(503);
            untilLogged("BrariRio e' in manutenzione");
            desktop.status(401);
            untilLogged("l'app BrariRio e' aperta ma senza accesso");
            desktop.status(500);
            untilLogged("problema nel collegamento con l'app BrariRio (HTTP 500), riprovo da solo.");
            tick(60);
            // After 60 more ticks the maintenance warning still appears only once.
            assertEquals(1, server.output().stream().filter(l -> l.startsWith("[WARNING]") && l.contains("in manutenzione")).count());
        } finally {
            desktop.stop();
        }
        untilLogged("[WARNING] [BrariRioVanilla] l'app BrariRio non e' aperta");
        until(() -> shown("Steve", "chat: BrariRio: l'app BrariRio non e' aperta"));
        // Steve's chat holds exactly one "non e' aperta" line, and every other state message
        // reached him too.
        assertEquals(1, server.shown("Steve").stream().filter(l -> l.contains("non e' aperta")).count());
        assertShown("Steve", "chat: BrariRio: collegato all'app BrariRio");
        assertShown("Steve", "chat: BrariRio: BrariRio e' in manutenzione");
        assertShown("Steve", "chat: BrariRio: l'app BrariRio e' aperta ma senza accesso");
    }

    @Test
    void job9_brandingActionBarAndMotd() throws Exception {
        startWithSteve();
        // 20 × 60 ticks is one minute at 20 ticks a second, during which Steve must get exactly 8
        // action bar messages.
        tick(20 * 60);
        assertEquals(8, server.shown("Steve").stream().filter(l -> l.startsWith("action bar: ")).count());
        console("ping");
        assertLogged("MOTD: ᴘᴏᴡᴇʀᴇᴅ ʙʏ ᴛɪᴋꜰᴏʀɢᴇ  [1.21.10]");
    }

    @Test
    void job10_updateAnnouncedAndStaged() throws Exception {
        Path jar = Files.writeString(dir.resolve("new.jar"), "nuovo jar");
        // AppStandIn advertises 9.9.9 and serves the written jar, so the running 1.0.0 plugin sees
        // an update and must copy those bytes unchanged into plugins/update.
        app = new AppStandIn(0, "9.9.9", jar.toFile());
        start();
        join("Steve");
        untilLogged("Nuova versione disponibile (1.0.0 -> 9.9.9)");
        untilLogged("Aggiornamento scaricato in");
        assertArrayEquals(Files.readAllBytes(jar), Files.readAllBytes(dir.resolve("plugins/update/BrariRioVanilla.jar")));
        until(() -> shown("Steve", "title: UPDATE! / riavvia il server per applicarlo"));
        assertShown("Steve", "chat: Nuova versione di BrariRio Vanilla disponibile: 1.0.0 -> 9.9.9.");
        // Alex joins without op and sees no notice; after quitting, being made op and rejoining,
        // he gets it.
        Player alex = join("Alex");
        assertFalse(shown("Alex", "Nuova versione"));
        console("quit Alex");
        alex.setOp(true);
        join("Alex");
        assertShown("Alex", "chat: Nuova versione di BrariRio Vanilla disponibile");
        assertTrue(logged("[WARNING] [BrariRioVanilla] Nuova versione disponibile"));
    }
}
