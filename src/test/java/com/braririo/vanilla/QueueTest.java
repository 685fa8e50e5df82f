/*
 * Exercises the action queue with main_user set and fallback_to_everyone off, so donations wait
 * while Steve is offline. Waiting jobs run when he joins, with their quantities clamped. They are
 * dropped after two minutes of waiting, saved at stop, and restored at start unless they were
 * saved more than two minutes earlier.
 */
package com.braririo.vanilla;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static com.braririo.vanilla.BridgeTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Jobs 11-12: the action queue. */
class QueueTest extends PluginTest {

    @Test
    void job11_waitsForMainUserAndClampsQuantity() throws Exception {
        start("main_user: Steve", "fallback_to_everyone: false", "max_quantity_per_action: 15");
        join("Alex");
        donate("{\"action_code\":\"give_diamonds\",\"exec_cantidad\":25,\"donor_name\":\"Mario\"}");
        // A quantity sent as the string "50" is still read and clamped to 15, so food falls to 20
        // - 15 = 5; launch_player 50 is clamped to 15 as well.
        donate("{\"action_code\":\"hunger\",\"exec_cantidad\":\"50\"}");
        donate("{\"action_code\":\"launch_player\",\"exec_cantidad\":50}");
        untilLogged("Azione 'give_diamonds' in attesa: nessun bersaglio online.");
        Player steve = join("Steve");
        until(() -> count(steve, Material.DIAMOND) == 15);
        until(() -> steve.getFoodLevel() == 5);
        until(() -> Math.abs(steve.getVelocity().getY() - 1.9) < 1e-9);
        assertEquals(0, count(server.getPlayerExact("Alex"), Material.DIAMOND));
        assertLogged("Azione 'give_diamonds' eseguita dopo");
    }

    @Test
    void job11_waitingJobDroppedAfterTwoMinutes() throws Exception {
        start("main_user: Steve", "fallback_to_everyone: false");
        donate("{\"action_code\":\"give_diamonds\",\"exec_cantidad\":2}");
        // The two-minute wait is measured in real time, so this loop waits up to 121 seconds,
        // ticking 20 times each second.
        long end = System.currentTimeMillis() + 121_000;
        while (System.currentTimeMillis() < end && !logged("lasciata dopo 2 minuti")) {
            tick(20);
            pause(1000);
        }
        assertLogged("Azione 'give_diamonds' lasciata dopo 2 minuti di attesa: nessun bersaglio online.");
        Player steve = join("Steve");
        tick(100);
        assertEquals(0, count(steve, Material.DIAMOND));
    }

    @Test
    void job12_queueSurvivesRestartUnlessOld() throws Exception {
        start("main_user: Steve", "fallback_to_everyone: false");
        donate("{\"action_code\":\"give_diamonds\",\"exec_cantidad\":3}");
        server.stop();
        restart();
        assertLogged("Ripristinate 1 azioni rimaste in coda dall'ultimo spegnimento.");
        Player steve = join("Steve");
        until(() -> count(steve, Material.DIAMOND) == 3);
        server.stop();
        // saved_at is 180 seconds in the past, beyond the two-minute limit, so the saved give_food
        // must not be replayed.
        Files.writeString(dataFolder().resolve("pending-actions.json"), "{\"saved_at\":"
                + (System.currentTimeMillis() - 180_000) + ",\"actions\":[{\"action_code\":\"give_food\"}]}");
        restart();
        assertLogged("1 azioni salvate allo spegnimento sono di piu' di 2 minuti fa: non vengono rifatte.");
        assertFalse(logged("Ripristinate"));
    }
}
