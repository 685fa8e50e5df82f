/*
 * Tests the rules the actions depend on: /survival usage messages, survival commands deferred
 * until their condition holds, the subcommand allowlist and separator stripping, the command
 * action being off by default, and temporary blocks sparing chests and bedrock. It also covers the
 * part-by-part comparison in ServerVersion and the prison protection listener.
 */
package com.braririo.vanilla;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.Test;

import com.braririo.vanilla.util.ServerVersion;

import static com.braririo.vanilla.BridgeTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules and error paths the jobs rest on. */
class RulesTest extends PluginTest {

    @Test
    void survivalUsageAndUnknownNames() throws Exception {
        // With the target Alex offline and no fallback, a console subcommand is refused with the
        // no-target message before Alex joins.
        start("main_user: Alex", "fallback_to_everyone: false");
        console("survival fulmini");
        assertLogged("Nessun giocatore bersaglio online. Vedi /survival stato.");
        join("Alex");
        // Each pair is a console line and a fragment its reply must contain.
        String[][] cases = {
            {"survival", "Sottocomandi: fulmini, tnt, give,"},
            {"survival give", "Uso: /survival give <item> <enchant|noenchant> [quantità] [nome]"},
            {"survival give pippo", "Oggetto sconosciuto: pippo"},
            {"survival give water", "Oggetto sconosciuto: water"},
            {"survival give diamond pippo", "Incantesimo sconosciuto: pippo. Usa enchant, noenchant o il nome di uno."},
            {"survival summon", "Uso: /survival summon <mob> [nome]"},
            {"survival summon tnt", "Mob sconosciuto: tnt"},
            {"survival effect", "Uso: /survival effect <effetto> [secondi] [livello]"},
            {"survival effect pippo", "Effetto sconosciuto: pippo"},
            {"survival mineralset", "Uso: /survival mineralset <legno|pietra|pelle|maglia|ferro|oro|diamante|netherite> [nome]"},
            {"survival mineralset pippo", "Materiale sconosciuto: pippo"},
            {"survival bersaglio", "Uso: /survival bersaglio <giocatore|tutti>"},
        };
        for (String[] c : cases) {
            console(c[0]);
            assertLogged(c[1]);
        }
        // None of the cases may have handed out an item.
        assertEquals(0, count(server.getPlayerExact("Alex"), Material.DIAMOND));
    }

    @Test
    void deferredSurvivalCommandsAreRetried() throws Exception {
        startWithSteve("main_user: Steve");
        Player alex = join("Alex");
        // reducetime 58 waits because no prison is active. survival prison 60 then jails Steve,
        // which lets it run and leaves 60 - 58 = 2 seconds.
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"reducetime 58\"}");
        untilLogged("in attesa: nessuna prigione attiva a cui togliere secondi");
        console("survival prison 60");
        console("survival bersaglio Alex");
        // With Alex now the target, prison 2 waits while Steve is jailed. Once Steve is freed,
        // Alex is found at the cell height of y 76 and Steve is back at y 65.
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"prison 2\"}");
        untilLogged("Azione 'survival_command reducetime 58' eseguita dopo");
        untilLogged("in attesa: un altro giocatore e' gia' in prigione");
        until(() -> alex.getLocation().getY() == 76.0);
        assertEquals(65.0, server.getPlayerExact("Steve").getLocation().getY());
        tick(60);
        // A floorislava arena started from the console makes the donated one wait.
        console("survival floorislava");
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"floorislava\"}");
        untilLogged("in attesa: arena floorislava gia' in corso");
    }

    @Test
    void survivalCommandAllowlistAndStripping() throws Exception {
        Player steve = startWithSteve();
        // Semicolons and newlines are stripped, so only the give runs, and "op Alex stop" stays as
        // trailing words shown after the title's slash; no other command is attempted.
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"give diamond noenchant 1;op Alex\\nstop\"}");
        until(() -> count(steve, Material.DIAMOND) == 1);
        tick(2);
        assertShown("Steve", "title: +1 Diamond / op Alex stop");
        donate("{\"action_code\":\"survival_command\",\"command_text\":\" ;\\n\",\"donor_name\":\"Mario\"}");
        // Text made only of blanks, ';' and newlines is refused, and so is a missing command_text;
        // both messages name the donor.
        untilLogged("Azione Survival di Mario NON eseguita: il comando ' ;\n' e' vuoto una volta tolti a capo e ';'.");
        donate("{\"action_code\":\"survival_command\",\"donor_name\":\"Anna\"}");
        untilLogged("Azione Survival di Anna NON eseguita: il comando arrivato dal sito e' vuoto.");
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"bersaglio Alex\"}");
        untilLogged("sottocomando 'bersaglio' non ammesso (comando: 'bersaglio Alex')");
        assertFalse(logged("Unknown command"));
        assertTrue(server.plugin().isEnabled());
    }

    @Test
    void commandActionOffByDefault() throws Exception {
        startWithSteve();
        donate("{\"action_code\":\"command\",\"command_text\":\"say {donor}\"}");
        donate("{\"action_code\":\"command\",\"command_text\":\"say {donor}\"}");
        tick(20);
        // Two refused command donations produce a single warning line between them.
        assertEquals(1, server.output().stream().filter(l -> l.contains("l'esecuzione dei comandi è disattivata")).count());
        assertFalse(logged("Unknown command"));
    }

    @Test
    void tempBlocksSkipProtectedBlocksAndContainers() throws Exception {
        startWithSteve();
        // Steve stands at 0,65,0, so the chest and the bedrock sit in two of the cage's side spots
        // and must survive it.
        server.world().getBlockAt(1, 65, 0).setType(Material.CHEST);
        server.world().getBlockAt(-1, 65, 0).setType(Material.BEDROCK);
        donate("{\"action_code\":\"glass_cage\",\"exec_cantidad\":2}");
        until(() -> server.world().getBlockAt(0, 65, 1).getType() == Material.GLASS);
        assertEquals(Material.CHEST, server.world().getBlockAt(1, 65, 0).getType());
        assertEquals(Material.BEDROCK, server.world().getBlockAt(-1, 65, 0).getType());
        donate("{\"action_code\":\"water_splash\"}");
        tick(1);
        // The splash one tick later leaves the cage roof at y 67 as glass, and when the cage is
        // removed that spot goes back to air rather than water.
        assertEquals(Material.GLASS, server.world().getBlockAt(0, 67, 0).getType());
        tick(40);
        assertEquals(Material.AIR, server.world().getBlockAt(0, 67, 0).getType());
        assertEquals(Material.CHEST, server.world().getBlockAt(1, 65, 0).getType());
    }

    @Test
    void serverVersionComparesNumbersPartByPart() {
        String[] version = {""};
        // Bukkit.getBukkitVersion asks the installed Server, and this proxy answers any method
        // with the current version plus "-R0.1-SNAPSHOT"; the one-element array lets the loops
        // change that version.
        Bukkit.setServer((Server) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Server.class},
                (proxy, method, args) -> version[0] + "-R0.1-SNAPSHOT"));
        for (String newer : new String[] {"1.21.10", "1.21.11", "1.22", "2.0", "1.21.10.1"}) {
            version[0] = newer;
            assertTrue(ServerVersion.isAtLeast("1.21.10"), newer);
            assertEquals(newer, ServerVersion.current());
        }
        for (String older : new String[] {"1.21.9", "1.21", "1.20.12", "0.99.99"}) {
            version[0] = older;
            assertFalse(ServerVersion.isAtLeast("1.21.10"), older);
        }
        version[0] = "1.21";
        assertTrue(ServerVersion.isAtLeast("1.21.0"));
    }

    @Test
    void prisonProtection() throws Exception {
        Player steve = startWithSteve("main_user: Steve");
        join("Alex");
        console("survival prison 5");
        // Alex breaking the cell's iron bars at 2,78,2 is cancelled, while 3,78,2 lies outside the
        // cell and goes through.
        console("break Alex 2 78 2");
        assertLogged("Break IRON_BARS@2,78,2 cancelled");
        console("break Alex 3 78 2");
        assertLogged("Break AIR@3,78,2");
        Block cell = server.world().getBlockAt(0, 75, 0);
        Block outside = server.world().getBlockAt(5, 64, 5);
        // Each explosion list holds one cell block and one outside block, in both orders; after
        // the events are called, only the outside block may remain.
        EntityExplodeEvent tnt = new EntityExplodeEvent(steve, cell.getLocation(), new ArrayList<>(List.of(cell, outside)));
        BlockExplodeEvent bed = new BlockExplodeEvent(outside, new ArrayList<>(List.of(outside, cell)));
        server.getPluginManager().callEvent(tnt);
        server.getPluginManager().callEvent(bed);
        assertEquals(List.of(outside), tnt.blockList());
        assertEquals(List.of(outside), bed.blockList());
        // An ender pearl is refused for the prisoner Steve, but lets Alex, who is free, land at x
        // 9.
        console("pearl Steve 9 65 9");
        assertLogged("Pearl cancelled");
        console("pearl Alex 9 65 9");
        assertEquals(9.0, server.getPlayerExact("Alex").getLocation().getX());
    }
}
