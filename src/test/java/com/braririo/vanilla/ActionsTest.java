/*
 * Drives each donation action end to end. A test starts the server with Steve online through
 * PluginTest, hands a JSON donation to the app through donate, then ticks until the world, the
 * player or the server output shows the action's effect. The quantity and power given to donate
 * become the exec_cantidad and exec_potencia fields, so each expected number follows from those
 * two arguments. Actions that place temporary blocks are checked twice: once while the blocks
 * stand, and once after enough ticks for the old blocks to be put back.
 */
package com.braririo.vanilla;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import static com.braririo.vanilla.BridgeTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 13-32: each action code, run from a donation. */
class ActionsTest extends PluginTest {

    /**
     * Builds the payload by string concatenation, so code must need no JSON escaping; quantity and
     * power go in as JSON numbers.
     */
    void donate(String code, int quantity, int power) {
        donate("{\"action_code\":\"" + code + "\",\"exec_cantidad\":" + quantity + ",\"exec_potencia\":" + power + "}");
    }

    /**
     * Reads the block type at an offset from l; the tests pass the player's feet, so positive dy
     * is above them and negative dy below.
     */
    Material at(Location l, int dx, int dy, int dz) { return l.getBlock().getRelative(dx, dy, dz).getType(); }

    @Test
    void job13_lightning() throws Exception {
        startWithSteve();
        donate("lightning", 3, 0);
        // Quantity 3 must give exactly three strikes.
        until(() -> entities(LightningStrike.class).size() == 3);
    }

    @Test
    void job14_mobWave() throws Exception {
        Player steve = startWithSteve();
        donate("mob_wave", 6, 0);
        until(() -> entities(Mob.class).size() == 6);
        // Every spawned mob must target Steve, and no zombie may be one that burns in daylight.
        assertTrue(entities(Mob.class).stream().allMatch(mob -> mob.getTarget() == steve));
        assertTrue(entities(Zombie.class).stream().noneMatch(Zombie::shouldBurnInDay));
    }

    @Test
    void job15_creeperAttack() throws Exception {
        Player steve = startWithSteve();
        donate("creeper_attack", 2, 1);
        until(() -> entities(Creeper.class).size() == 2);
        // With power 1, both creepers must come charged and aimed at Steve.
        assertTrue(entities(Creeper.class).stream().allMatch(c -> c.isPowered() && c.getTarget() == steve));
    }

    @Test
    void job16_tntRain() throws Exception {
        Player steve = startWithSteve();
        donate("tnt_rain", 3, 50);
        until(() -> entities(TNTPrimed.class).size() == 3);
        // Power 50 shows up as a 50-tick fuse; each TNT has yield 10 and sits 12 blocks above
        // Steve's feet.
        for (TNTPrimed tnt : entities(TNTPrimed.class)) {
            assertEquals(50, tnt.getFuseTicks());
            assertEquals(10f, tnt.getYield());
            assertEquals(steve.getLocation().getY() + 12, tnt.getLocation().getY());
        }
    }

    @Test
    void job17_time() throws Exception {
        Player steve = startWithSteve();
        donate("night_time", 1, 0);
        // night_time must set the world time to exactly 13000, and day_time to 1000.
        until(() -> steve.getWorld().getTime() == 13000L);
        donate("day_time", 1, 0);
        until(() -> steve.getWorld().getTime() == 1000L);
    }

    @Test
    void job18_weather() throws Exception {
        World world = startWithSteve().getWorld();
        donate("thunderstorm", 2, 0);
        until(world::isThundering);
        assertTrue(world.hasStorm());
        // For quantity 2, both the storm and the thunder last 2400 ticks, which is 2 minutes at 20
        // ticks a second.
        assertEquals(2400, world.getWeatherDuration());
        assertEquals(2400, world.getThunderDuration());
        donate("clear_weather", 1, 0);
        until(() -> !world.hasStorm() && !world.isThundering());
    }

    @Test
    void job19_heal() throws Exception {
        Player steve = startWithSteve();
        steve.setHealth(5);
        donate("heal", 3, 0);
        // Each unit of quantity heals 2 health: 5 + 3 × 2 = 11. The next donation would give 11 +
        // 10 × 2 = 31, so health stops at the maximum of 20.
        until(() -> steve.getHealth() == 11);
        donate("heal", 10, 0);
        until(() -> steve.getHealth() == 20);
    }

    @Test
    void job20_giveItems() throws Exception {
        Player steve = startWithSteve();
        donate("give_food", 3, 0);
        donate("golden_apple", 70, 0);
        // golden_apple 70 leaves exactly 64 apples, so the amount given is held at 64; the 3
        // cooked beef come from give_food with quantity 3.
        until(() -> count(steve, Material.GOLDEN_APPLE) == 64);
        assertEquals(3, count(steve, Material.COOKED_BEEF));
        // All 36 storage slots are filled with full stone stacks, so the 2 diamonds cannot fit and
        // are expected on the ground as one item entity of amount 2.
        steve.getInventory().setStorageContents(new ItemStack[36]);
        for (int i = 0; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        donate("give_diamonds", 2, 0);
        until(() -> entities(Item.class).stream().anyMatch(i -> i.getItemStack().getType() == Material.DIAMOND
                && i.getItemStack().getAmount() == 2));
    }

    @Test
    void job21_potionEffects() throws Exception {
        // max_quantity_per_action is raised to 500 so that quantity 400 reaches the action
        // unclamped.
        Player steve = startWithSteve("max_quantity_per_action: 500");
        donate("effect_speed", 10, 2);
        donate("effect_mining_fatigue", 400, 9);
        until(() -> steve.getPotionEffect(PotionEffectType.MINING_FATIGUE) != null);
        PotionEffect speed = steve.getPotionEffect(PotionEffectType.SPEED);
        // Speed 10 becomes 200 ticks (10 seconds) with amplifier 1 for power 2. Mining fatigue 400
        // would be 8000 ticks but comes out as 6000 (300 seconds), and power 9 becomes amplifier
        // 4, so the action caps both.
        assertEquals(200, speed.getDuration());
        assertEquals(1, speed.getAmplifier());
        assertEquals(6000, steve.getPotionEffect(PotionEffectType.MINING_FATIGUE).getDuration());
        assertEquals(4, steve.getPotionEffect(PotionEffectType.MINING_FATIGUE).getAmplifier());
        assertShown("Steve", "boss bar: Velocità: 10s");
    }

    @Test
    void job22_shuffleInventory() throws Exception {
        Player steve = startWithSteve();
        Material[] kinds = {Material.DIAMOND, Material.STONE, Material.DIRT, Material.GLASS};
        // Slot i holds i + 1 items of kinds[i], giving distinct counts from 1 to 4, so a lost or
        // merged stack would change some count.
        for (int i = 0; i < kinds.length; i++) steve.getInventory().setItem(i, new ItemStack(kinds[i], i + 1));
        List<ItemStack> before = new ArrayList<>(Arrays.asList(steve.getInventory().getStorageContents()));
        donate("shuffle_inventory", 1, 0);
        // Waits for the slot order to change, then checks that each kind still totals i + 1, so
        // the shuffle moves stacks without adding or removing any.
        until(() -> !Arrays.asList(steve.getInventory().getStorageContents()).equals(before));
        for (int i = 0; i < kinds.length; i++) assertEquals(i + 1, count(steve, kinds[i]));
    }

    @Test
    void job23_dropInventory() throws Exception {
        Player steve = startWithSteve();
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 5), new ItemStack(Material.STONE, 7),
                new ItemStack(Material.DIRT, 9));
        donate("drop_inventory", 2, 0);
        // Quantity 2 drops two of the three stacks as item entities and leaves one in storage.
        until(() -> entities(Item.class).size() == 2);
        assertEquals(1, Arrays.stream(steve.getInventory().getStorageContents()).filter(Objects::nonNull).count());
        // The items left in the inventory plus those on the ground must still add up to 5 + 7 + 9
        // = 21.
        int total = count(steve, Material.DIAMOND) + count(steve, Material.STONE) + count(steve, Material.DIRT)
                + entities(Item.class).stream().mapToInt(i -> i.getItemStack().getAmount()).sum();
        assertEquals(21, total);
    }

    @Test
    void job24_randomTeleport() throws Exception {
        Player steve = startWithSteve();
        Location from = steve.getLocation();
        // A pick only fits at the player's own height, so one donation can find no spot (24 picks).
        for (int i = 0; i < 5 && steve.getLocation().distance(from) == 0; i++) donate("random_teleport", 10, 0);
        Location to = steve.getLocation();
        // Quantity 10 keeps the new spot within 10 blocks on X and Z, on a passable block with a
        // solid one below it.
        assertTrue(Math.abs(to.getX() - from.getX()) <= 10 && Math.abs(to.getZ() - from.getZ()) <= 10);
        assertTrue(to.getBlock().isPassable() && !to.clone().add(0, -1, 0).getBlock().isPassable());
    }

    @Test
    void job25_launchPlayer() throws Exception {
        Player steve = startWithSteve();
        donate("launch_player", 2, 0);
        // Quantity 2 must set the upward velocity to 0.7.
        until(() -> Math.abs(steve.getVelocity().getY() - 0.7) < 1e-9);
    }

    @Test
    void job26_hunger() throws Exception {
        Player steve = startWithSteve();
        donate("hunger", 5, 0);
        // Each unit removes one food point, so 20 - 5 = 15, and saturation is zeroed. A further 20
        // then stops at 0 instead of going negative.
        until(() -> steve.getFoodLevel() == 15);
        assertEquals(0f, steve.getSaturation());
        donate("hunger", 20, 0);
        until(() -> steve.getFoodLevel() == 0);
    }

    @Test
    void job27_glassCageRestored() throws Exception {
        Location feet = startWithSteve().getLocation();
        donate("glass_cage", 3, 0);
        // The cage covers the sides, the floor and the top corners around the feet, while the head
        // space at dy 1 stays air.
        until(() -> at(feet, 1, 0, 0) == Material.GLASS);
        assertEquals(Material.GLASS, at(feet, 0, -1, 0));
        assertEquals(Material.GLASS, at(feet, -1, 2, 1));
        assertEquals(Material.AIR, at(feet, 0, 1, 0));
        // After 60 ticks the glass is gone and the original grass floor is back.
        tick(60);
        assertEquals(Material.AIR, at(feet, 1, 0, 0));
        assertEquals(Material.GRASS_BLOCK, at(feet, 0, -1, 0));
    }

    @Test
    void job28_floorDropRestored() throws Exception {
        Location feet = startWithSteve().getLocation();
        donate("floor_drop", 2, 0);
        // With quantity 2 the hole reaches dy -2, also at offset (1, -1), and stops above dy -3;
        // after 160 ticks the removed blocks come back.
        until(() -> at(feet, 0, -1, 0) == Material.AIR);
        assertEquals(Material.AIR, at(feet, 1, -2, -1));
        assertEquals(Material.STONE, at(feet, 0, -3, 0));
        tick(160);
        assertEquals(Material.GRASS_BLOCK, at(feet, 0, -1, 0));
        assertEquals(Material.STONE, at(feet, 1, -2, -1));
    }

    @Test
    void job29_blockTowerRestored() throws Exception {
        Player steve = startWithSteve();
        Location feet = steve.getLocation();
        donate("block_tower", 3, 0);
        // A 3-high stone column fills from the feet up to dy 2. Ten ticks later Steve stands 3
        // blocks higher on top of it, and 240 further ticks take the column away.
        until(() -> at(feet, 0, 2, 0) == Material.STONE);
        tick(10);
        assertEquals(Material.STONE, at(feet, 0, 0, 0));
        assertEquals(feet.getY() + 3, steve.getLocation().getY());
        tick(240);
        assertEquals(Material.AIR, at(feet, 0, 0, 0));
        assertEquals(Material.AIR, at(feet, 0, 2, 0));
    }

    @Test
    void job30_waterSplashRestored() throws Exception {
        Location feet = startWithSteve().getLocation();
        donate("water_splash", 1, 0);
        // Water appears two blocks above the feet and is gone again after 100 ticks.
        until(() -> at(feet, 0, 2, 0) == Material.WATER);
        tick(100);
        assertEquals(Material.AIR, at(feet, 0, 2, 0));
    }

    @Test
    void job31_survivalCommand() throws Exception {
        Player steve = startWithSteve();
        // survival_command runs an allowed /survival subcommand from command_text: give hands over
        // 2 diamonds, while ricarica is refused and logged with the donor's name.
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"give diamond noenchant 2\"}");
        until(() -> count(steve, Material.DIAMOND) == 2);
        donate("{\"action_code\":\"survival_command\",\"command_text\":\"ricarica\",\"donor_name\":\"Mario\"}");
        untilLogged("Azione Survival di Mario NON eseguita: sottocomando 'ricarica' non ammesso");
    }

    @Test
    void job32_commandActionRunsAsTarget() throws Exception {
        startWithSteve("allow_command_action: true");
        // The JSON escapes put a quote and a backslash into the donor name, and the expected
        // command shows both removed, so {donor} becomes Mario. Quantity 9 yields 5 runs, each
        // wrapped in execute as and at the target, and nothing may be logged as turned off.
        donate("{\"action_code\":\"command\",\"exec_cantidad\":9,\"donor_name\":\"Ma\\\"ri\\\\o\",\"command_text\":\"say ciao {donor}\"}");
        tick(20);
        assertEquals(5, server.output().stream()
                .filter(l -> l.equals("Unknown command: execute as Steve at Steve run say ciao Mario")).count());
        assertFalse(logged("disattivata"));
    }
}
