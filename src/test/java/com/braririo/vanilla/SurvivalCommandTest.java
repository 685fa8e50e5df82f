/*
 * Checks the /survival subcommands end to end. Each test calls start or startWithSteve, sends
 * commands through console (or as a player), advances the server with tick, and asserts on blocks,
 * entities, player state, log lines and what players are shown. Ticks run at 20 a second, so tick
 * counts map straight onto the seconds in commands and messages. Timed effects are checked both
 * while running and after enough ticks for them to end, so every count chosen must pass that
 * effect's duration.
 */
package com.braririo.vanilla;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import static com.braririo.vanilla.BridgeTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 33-57: /survival from the console (and from an op player). */
class SurvivalCommandTest extends PluginTest {

    /**
     * Flattens an Adventure component to its plain text, so custom names and display names compare
     * as ordinary strings without styling.
     */
    static String plain(net.kyori.adventure.text.Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    /**
     * Block type at the given coordinates in the server's world; used to check what a command
     * built or removed.
     */
    Material at(int x, int y, int z) { return server.world().getBlockAt(x, y, z).getType(); }

    @Test
    void job33_fulmini() throws Exception {
        startWithSteve();
        // Two strikes are requested, with Mario as the name on the title's second line; they are
        // counted only after ten ticks.
        console("survival fulmini 2 Mario");
        assertLogged("fulmini ×2");
        tick(10);
        assertEquals(2, entities(LightningStrike.class).size());
        assertShown("Steve", "title: +2 Fulmini / Mario");
    }

    @Test
    void job34_tnt() throws Exception {
        startWithSteve();
        // Arguments are count 2, power 7, then a name of two words, which must come through joined
        // as Mario Rossi.
        console("survival tnt 2 7 Mario Rossi");
        assertLogged("tnt ×2 potenza 7");
        assertEquals(2, entities(TNTPrimed.class).size());
        for (TNTPrimed tnt : entities(TNTPrimed.class)) {
            assertEquals(7f, tnt.getYield());
            // 50 ticks is a fuse of 2.5 seconds.
            assertEquals(50, tnt.getFuseTicks());
            assertEquals("Mario Rossi", plain(tnt.customName()));
        }
    }

    @Test
    void job35_give() throws Exception {
        Player steve = startWithSteve();
        // The enchant option on a sword is expected to give Sharpness 5 and Mending 1 but not
        // Protection.
        console("survival give diamond_sword enchant 1 Mario");
        ItemStack sword = steve.getInventory().getItem(0);
        assertEquals(Material.DIAMOND_SWORD, sword.getType());
        assertEquals(5, sword.getEnchantments().get(Enchantment.SHARPNESS));
        assertEquals(1, sword.getEnchantments().get(Enchantment.MENDING));
        assertFalse(sword.getEnchantments().containsKey(Enchantment.PROTECTION));
        assertEquals("Mario", plain(sword.getItemMeta().displayName()));
        // Naming Protection on boots applies it at level 4.
        console("survival give diamond_boots protection");
        assertEquals(4, steve.getInventory().getItem(1).getEnchantments().get(Enchantment.PROTECTION));
        // Upper-case material names are accepted and logged in lower case; with no name given, the
        // title's second line is left empty.
        console("survival give DIAMOND noenchant 3");
        assertLogged("give diamond ×3");
        assertEquals(3, count(steve, Material.DIAMOND));
        tick(1);
        assertShown("Steve", "title: +3 Diamond / ");
    }

    @Test
    void job36_summon() throws Exception {
        Player steve = startWithSteve();
        console("survival summon zombie Mario");
        Zombie zombie = entities(Zombie.class).get(0);
        // The zombie appears 1.5 blocks along X from Steve, named, kept from burning in daylight
        // and already targeting him.
        assertEquals(steve.getLocation().getX() + 1.5, zombie.getLocation().getX());
        assertEquals("Mario", plain(zombie.customName()));
        assertFalse(zombie.shouldBurnInDay());
        assertEquals(steve, zombie.getTarget());
        assertLogged("summon zombie");
    }

    @Test
    void job37_effect() throws Exception {
        Player steve = startWithSteve();
        console("survival effect speed 30 2");
        // 30 seconds at 20 ticks a second gives 600 ticks, and level 2 is amplifier 1 because
        // amplifiers count from zero.
        assertEquals(600, steve.getPotionEffect(PotionEffectType.SPEED).getDuration());
        assertEquals(1, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertShown("Steve", "boss bar: Speed: 30s");
    }

    @Test
    void job38_prisonHoldsAndReleases() throws Exception {
        Player steve = startWithSteve();
        // A five-second cell. The expectations below trace its floor at Y 75, a corner at (-2, 79,
        // 2) and bars at (-2, 77, 0) joined north and south to their neighbours but not east, with
        // Steve standing at Y 76 inside.
        console("survival prison 5");
        assertLogged("prigione +5s (totale 5s)");
        assertEquals(Material.BLACK_STAINED_GLASS, at(0, 75, 0));
        assertEquals(Material.BLACK_STAINED_GLASS, at(-2, 79, 2));
        assertEquals(Material.IRON_BARS, at(-2, 77, 0));
        MultipleFacing bars = (MultipleFacing) server.world().getBlockAt(-2, 77, 0).getBlockData();
        assertTrue(bars.hasFace(BlockFace.NORTH) && bars.hasFace(BlockFace.SOUTH) && !bars.hasFace(BlockFace.EAST));
        assertEquals(76.0, steve.getLocation().getY());
        // Breaking a bar and throwing a pearl out are both expected to fail while the prison
        // lasts.
        console("break Steve -2 77 0");
        assertEquals(Material.IRON_BARS, at(-2, 77, 0));
        console("pearl Steve 20 65 20");
        assertEquals(76.0, steve.getLocation().getY());
        // 100 ticks is the full five seconds; the countdown title reached 1 on the way, the cell
        // is gone, and Steve is back at Y 65.
        tick(100);
        assertShown("Steve", "title: 1 / secondi rimanenti");
        assertEquals(Material.AIR, at(0, 75, 0));
        assertEquals(Material.AIR, at(-2, 77, 0));
        assertEquals(65.0, steve.getLocation().getY());
        assertShown("Steve", "title cleared");
    }

    @Test
    void job39_reducetime() throws Exception {
        Player steve = startWithSteve();
        console("survival prison 20");
        // 20 seconds less 15 leaves 5, shown at once in the title.
        console("survival reducetime 15 Mario");
        assertShown("Steve", "title: 5 / secondi rimanenti");
        assertLogged("prigione -15s");
        // Cutting 10 when only 5 are left must release Steve straight away rather than leave a
        // negative time.
        console("survival reducetime 10");
        assertEquals(65.0, steve.getLocation().getY());
        assertEquals(Material.AIR, at(0, 75, 0));
    }

    @Test
    void job40_meteorite() throws Exception {
        startWithSteve();
        console("survival meteorite Mario");
        // A magma block display is the meteor; after 200 ticks it is expected gone, with falling
        // blocks present instead.
        assertEquals(1, entities(BlockDisplay.class).size());
        assertEquals(Material.MAGMA_BLOCK, entities(BlockDisplay.class).get(0).getBlock().getMaterial());
        tick(200);
        assertEquals(0, entities(BlockDisplay.class).size());
        assertFalse(entities(FallingBlock.class).isEmpty());
        assertShown("Steve", "title: Meteorite / Mario");
    }

    @Test
    void job41_pioggiaMeteoriti() throws Exception {
        startWithSteve();
        console("survival pioggiameteoriti");
        assertLogged("pioggia di meteoriti per 15s");
        int spawned = 0;
        // Samples every 10 ticks for 320 ticks, which covers the logged 15 seconds (300 ticks),
        // and keeps the largest number of meteor displays seen at once; at some sample at least
        // two must have existed together.
        for (int t = 0; t < 320; t += 10) {
            tick(10);
            spawned = Math.max(spawned, entities(BlockDisplay.class).size());
        }
        assertTrue(spawned >= 2);
        assertShown("Steve", "boss bar: Pioggia di meteoriti: 15s");
        assertShown("Steve", "boss bar hidden: Pioggia di meteoriti");
    }

    @Test
    void job42_mineralset() throws Exception {
        Player steve = startWithSteve();
        // diamante gives nine pieces and pelle four; the first item gets Mario as its display
        // name, while the later set is given no name.
        console("survival mineralset diamante Mario");
        assertLogged("set diamante (9 pezzi)");
        console("survival mineralset pelle");
        assertLogged("set pelle (4 pezzi)");
        assertEquals(1, count(steve, Material.DIAMOND_PICKAXE));
        assertEquals(1, count(steve, Material.LEATHER_BOOTS));
        assertEquals("Mario", plain(steve.getInventory().getItem(0).getItemMeta().displayName()));
    }

    @Test
    void job43_acidrain() throws Exception {
        Player steve = startWithSteve();
        console("survival acidrain 1");
        // Argument 1 still adds 5 seconds; after 40 ticks 3 of them are left, so the second call's
        // 5 more makes the logged 8.
        assertLogged("pioggia acida +5s (restano 5s)");
        assertTrue(steve.getWorld().hasStorm());
        tick(40);
        // Two seconds in, Steve is expected at 18 health; once the storm has ended he is at 11.
        assertEquals(18.0, steve.getHealth());
        console("survival acidrain 5");
        assertLogged("pioggia acida +5s (restano 8s)");
        tick(200);
        assertFalse(steve.getWorld().hasStorm());
        assertEquals(11.0, steve.getHealth());
    }

    @Test
    void job44_jumpscare() throws Exception {
        Player steve = startWithSteve();
        console("survival jumpscare");
        // Both effects last 120 ticks, six seconds; after three ticks the scare shows the elder
        // guardian effect and no title.
        assertEquals(120, steve.getPotionEffect(PotionEffectType.DARKNESS).getDuration());
        assertEquals(120, steve.getPotionEffect(PotionEffectType.BLINDNESS).getDuration());
        tick(3);
        assertShown("Steve", "elder guardian");
        assertFalse(shown("Steve", "title:"));
    }

    @Test
    void job45_floorIsLava() throws Exception {
        Player steve = startWithSteve();
        // Steve starts at (10.5, 65, 10.5) in creative, so the test can check that both are given
        // back after death.
        steve.teleport(new Location(steve.getWorld(), 10.5, 65, 10.5));
        steve.setGameMode(GameMode.CREATIVE);
        console("survival floorislava");
        assertLogged("arena avviata");
        // The arena lifts Steve to Y 181 in survival, on glass at Y 180, with glass reaching (-15,
        // 210, 10) and stone bricks at (18, 181, 10).
        assertEquals(181.0, steve.getLocation().getY());
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(Material.GLASS, at(10, 180, 10));
        assertEquals(Material.GLASS, at(-15, 210, 10));
        assertEquals(Material.STONE_BRICKS, at(18, 181, 10));
        tick(200);
        // After ten seconds, lava has appeared beside Steve's spot on the arena floor.
        assertEquals(Material.LAVA, at(10, 181, 11));
        // Death ends the arena: two ticks later, position and game mode are back to what they
        // were, and both glass and lava are cleared.
        console("kill Steve");
        tick(2);
        assertEquals(10.5, steve.getLocation().getX());
        assertEquals(65.0, steve.getLocation().getY());
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        assertEquals(Material.AIR, at(10, 180, 10));
        assertEquals(Material.AIR, at(10, 181, 11));
    }

    @Test
    void job46_randomtp() throws Exception {
        Player steve = startWithSteve();
        console("survival randomtp Mario");
        Location to = steve.getLocation();
        // Only X or Z needs to change from the 0.5 start; Y is expected to stay at 65.
        assertTrue(to.getX() != 0.5 || to.getZ() != 0.5);
        assertEquals(65.0, to.getY());
        tick(1);
        assertShown("Steve", "title: Teletrasporto / Mario");
    }

    @Test
    void job47_tornado() throws Exception {
        Player steve = startWithSteve();
        console("survival tornado");
        // After five seconds the storm is on and the boss bar reads 30 seconds.
        tick(100);
        assertTrue(steve.getWorld().hasStorm());
        assertShown("Steve", "boss bar: Tornado: 30s");
        double fastestThrow = 0;
        // Tracks the highest horizontal speed over ten seconds; the strongest throw must reach
        // exactly 4.5.
        for (int i = 0; i < 200; i++) {
            tick(1);
            Vector velocity = steve.getVelocity();
            fastestThrow = Math.max(fastestThrow, Math.hypot(velocity.getX(), velocity.getZ()));
        }
        assertEquals(4.5, fastestThrow, 1e-9);
        // A further 320 ticks brings the total to 620, past the 30 seconds, after which the storm,
        // the bar and all falling blocks must be gone.
        tick(320);
        assertFalse(steve.getWorld().hasStorm());
        assertShown("Steve", "boss bar hidden: Tornado");
        assertTrue(entities(FallingBlock.class).isEmpty());
    }

    @Test
    void job48_bimboRestoredOnJoin() throws Exception {
        Player steve = startWithSteve();
        console("survival bimbo");
        // 0.55 is the shrunken scale; a second call is expected to show 120 seconds on the bar.
        assertEquals(0.55, steve.getAttribute(Attribute.SCALE).getBaseValue());
        console("survival bimbo");
        assertShown("Steve", "boss bar: Bimbo: 120s");
        console("quit Steve");
        // 2401 ticks is one tick past 120 seconds; the scale stays shrunk while Steve is away and
        // is restored only when he joins again.
        tick(2401);
        assertEquals(0.55, steve.getAttribute(Attribute.SCALE).getBaseValue());
        join("Steve");
        assertEquals(1.0, steve.getAttribute(Attribute.SCALE).getBaseValue());
        console("survival bimbo");
        console("quit Steve");
        // Quitting while shrunk and then restarting the server must still give a normal scale on
        // the next join.
        server.stop();
        restart();
        assertEquals(1.0, join("Steve").getAttribute(Attribute.SCALE).getBaseValue());
    }

    @Test
    void job49_upsidedown() throws Exception {
        Player steve = startWithSteve();
        console("survival upsidedown");
        assertEquals(1, steve.getPotionEffect(PotionEffectType.NAUSEA).getAmplifier());
        tick(4);
        // Four ticks in, the view is forced straight up at pitch -90, with yaw 8.
        assertEquals(-90f, steve.getLocation().getPitch());
        assertEquals(8f, steve.getLocation().getYaw());
        tick(320);
        assertShown("Steve", "boss bar hidden: Sottosopra");
    }

    @Test
    void job50_poweredcreeper() throws Exception {
        Player steve = startWithSteve();
        console("survival poweredcreeper Mario");
        Creeper creeper = entities(Creeper.class).get(0);
        assertTrue(creeper.isPowered());
        assertEquals(steve, creeper.getTarget());
        // The lightning spawned with it is a visual effect only.
        assertTrue(entities(LightningStrike.class).get(0).isEffect());
    }

    @Test
    void job51_clearinventory() throws Exception {
        Player steve = startWithSteve();
        // Items are placed in the main slots, the armour slots and the off hand, so the clearing
        // of each area is checked.
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 5));
        steve.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.IRON_BOOTS)});
        steve.getInventory().setItemInOffHand(new ItemStack(Material.STONE));
        console("survival clearinventory");
        assertTrue(Arrays.stream(steve.getInventory().getContents()).allMatch(Objects::isNull));
    }

    @Test
    void job52_fuffi() throws Exception {
        Player steve = startWithSteve();
        console("survival fuffi");
        Wolf wolf = entities(Wolf.class).get(0);
        assertTrue(wolf.isTamed());
        assertEquals(steve, wolf.getOwner());
        assertEquals(DyeColor.RED, wolf.getCollarColor());
        assertEquals("Fuffi", plain(wolf.customName()));
        // The wolf is kept when far from players.
        assertFalse(wolf.getRemoveWhenFarAway());
    }

    @Test
    void job53_azioni() throws Exception {
        // Runs without a player online; the expected text covers only the opening of the 31-action
        // list.
        start();
        console("survival azioni");
        assertLogged("Azioni della dashboard (31): lightning, mob_wave,");
    }

    @Test
    void job54_bersaglio() throws Exception {
        start();
        console("survival bersaglio Alex");
        // An offline target is still saved to config.yml; tutti stores main_user as an empty
        // quoted string.
        assertLogged("Bersaglio: Alex (non è online adesso)");
        assertTrue(file("config.yml").contains("main_user: Alex"));
        console("survival bersaglio tutti");
        assertTrue(file("config.yml").contains("main_user: ''"));
    }

    @Test
    void job55_stato() throws Exception {
        startWithSteve();
        console("survival prison 7");
        // Run as Steve, who may use it; with only him online, one target resolves and the
        // seven-second prison is reported.
        console("as Steve survival stato");
        assertShown("Steve", "Bersaglio: tutti i giocatori online");
        assertShown("Steve", "Bersagli risolti ora: 1");
        assertShown("Steve", "Prigione: 7s");
        assertShown("Steve", "Esecuzione comandi: disattivata");
        // Alex, joined later, is refused.
        join("Alex");
        console("as Alex survival stato");
        assertShown("Alex", "you do not have permission");
    }

    @Test
    void job56_ricarica() throws Exception {
        start();
        // config.yml is rewritten on disk first, so the active state can only come from the
        // reload.
        Files.writeString(dataFolder().resolve("config.yml"), file("config.yml").replace("allow_command_action: false", "allow_command_action: true"));
        console("survival ricarica");
        assertLogged("config.yml ricaricato.");
        console("survival stato");
        assertLogged("Esecuzione comandi: attiva");
    }

    @Test
    void job57_tabCompletion() throws Exception {
        startWithSteve();
        // Each prefix filters the subcommand or argument choices; a trailing space asks for the
        // next argument, which for tnt power is a <Potenza> placeholder and for bersaglio is tutti
        // followed by online names.
        console("tab survival p");
        assertLogged("Tab: [prison, pioggiameteoriti, poweredcreeper]");
        console("tab survival give diamond_");
        assertLogged("Tab: [diamond_sword, diamond_pickaxe, diamond_axe, diamond_shovel, diamond_hoe, diamond_helmet,");
        console("tab survival give diamond ");
        assertLogged("Tab: [noenchant, enchant, sharpness, efficiency, fortune, protection, unbreaking, mending]");
        console("tab survival tnt 3 ");
        assertLogged("Tab: [<Potenza>]");
        console("tab survival summon z");
        assertLogged("Tab: [zombie]");
        console("tab survival effect sp");
        assertLogged("Tab: [speed]");
        console("tab survival bersaglio ");
        assertLogged("Tab: [tutti, Steve]");
        console("tab survival mineralset n");
        assertLogged("Tab: [netherite]");
    }
}
