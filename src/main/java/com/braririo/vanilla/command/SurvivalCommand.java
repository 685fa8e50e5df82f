/*
 * Turns /survival text commands into in-game effects aimed at one resolved player, and answers tab
 * completion for the same syntax. onCommand clears the shared deferral, resolves the target
 * through Targets, refuses target-bound subcommands when nobody resolves, then dispatches to one
 * handler per subcommand. Handlers read numeric operands with intArg, take any trailing words as a
 * donor name with donor, run the effect, announce it through Feedback and echo a short result to
 * the sender. When an effect cannot run now, the handler leaves an ActionDeferred in a static
 * field that takeDeferral hands out and clears, so it must be read after onCommand returns and
 * before the next run.
 */
package com.braririo.vanilla.command;

import com.braririo.vanilla.actions.ActionDeferred;
import com.braririo.vanilla.actions.ActionRegistry;
import com.braririo.vanilla.config.ConfigManager;
import com.braririo.vanilla.effects.AcidRain;
import com.braririo.vanilla.effects.Bimbo;
import com.braririo.vanilla.effects.FloorIsLava;
import com.braririo.vanilla.effects.GearSet;
import com.braririo.vanilla.effects.Jumpscare;
import com.braririo.vanilla.effects.Meteorite;
import com.braririo.vanilla.effects.Prison;
import com.braririo.vanilla.effects.Tornado;
import com.braririo.vanilla.effects.UpsideDown;
import com.braririo.vanilla.util.CountdownBar;
import com.braririo.vanilla.util.Feedback;
import com.braririo.vanilla.util.PluginHolder;
import com.braririo.vanilla.util.Targets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractSkeleton;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * {@code /survival}: the same vocabulary as the dashboard, so an operator can
 * either click a button or type the equivalent command by hand with the same
 * feedback.
 *
 * <p>The first argument is the subcommand: {@code fulmini}, {@code tnt},
 * {@code give}, {@code summon}, {@code effect}, {@code prison},
 * {@code reducetime}, {@code meteorite}, {@code mineralset}, {@code acidrain},
 * {@code jumpscare}, {@code floorislava}, {@code randomtp}, {@code tornado},
 * {@code pioggiameteoriti}, {@code bimbo}, {@code upsidedown},
 * {@code poweredcreeper}, {@code clearinventory} and {@code fuffi}. The words
 * after the operands form an optional donor name; without it the effect
 * still happens, only the named line and the personalised chat message are
 * skipped.
 */
public final class SurvivalCommand implements CommandExecutor, TabCompleter {

    // Subcommands, typed as:
    //
    //   /survival <sub> [operando] [operando] ... [nome del donatore]
    private static final List<String> SUBCOMMANDS = List.of(
            "fulmini", "tnt", "give", "summon", "effect", "prison", "reducetime",
            "meteorite", "mineralset", "acidrain", "jumpscare", "floorislava",
            "randomtp", "tornado", "pioggiameteoriti", "bimbo", "upsidedown",
            "poweredcreeper", "clearinventory", "fuffi",
            "azioni", "bersaglio", "stato", "ricarica");

    // One placeholder label per operand position, offered by tab completion
    // where there is no fixed set of values.
    private static final Map<String, List<String>> ARG_HINTS = Map.ofEntries(
            Map.entry("fulmini", List.of("<Quantità>", "<Nome>")),
            Map.entry("tnt", List.of("<Quantità>", "<Potenza>", "<Nome>")),
            Map.entry("give", List.of("<Oggetto>", "<Incantesimo>", "<Quantità>", "<Nome>")),
            Map.entry("summon", List.of("<Mob>", "<Nome>")),
            Map.entry("effect", List.of("<Effetto>", "<Secondi>", "<Livello>", "<Nome>")),
            Map.entry("prison", List.of("<Secondi>", "<Nome>")),
            Map.entry("reducetime", List.of("<Secondi>", "<Nome>")),
            Map.entry("meteorite", List.of("<Nome>")),
            Map.entry("pioggiameteoriti", List.of("<Nome>")),
            Map.entry("mineralset", List.of("<Materiale>", "<Nome>")),
            Map.entry("acidrain", List.of("<Secondi>", "<Nome>")),
            Map.entry("floorislava", List.of("<Nome>")),
            Map.entry("randomtp", List.of("<Nome>")),
            Map.entry("tornado", List.of("<Nome>")),
            Map.entry("bimbo", List.of("<Nome>")),
            Map.entry("upsidedown", List.of("<Nome>")),
            Map.entry("poweredcreeper", List.of("<Nome>")),
            Map.entry("clearinventory", List.of("<Nome>")),
            Map.entry("fuffi", List.of("<Nome>")),
            Map.entry("bersaglio", List.of("<Giocatore>"))
    );

    // Word offered for "everyone online" when choosing a target.
    private static final String EVERYONE = "tutti";

    /**
     * Block offset applied separately to x and z; nextInt(-2000, 2000) yields -2000..1999, so
     * destinations fall in a square around the target, not a circle.
     */
    private static final int RANDOM_TP_RADIUS = 2000;

    /**
     * Passed as the third ActionDeferred argument only by the reducetime deferral; every other
     * deferral in this class passes 0 there. 120000 ms is two minutes.
     */
    private static final long REDUCE_TIME_MAX_WAIT_MS = 120000L;

    /**
     * Read by Targets.resolve on every run, written by bersaglio, shown by stato and reloaded by
     * ricarica.
     */
    private final ConfigManager config;
    /**
     * Only read, in azioni, for its size and code list.
     */
    private final ActionRegistry registry;

    // The deferral handed back next to the current run's result. Nulled again
    // before every run -- including the early "usage" and "unknown item"
    // returns that never set one -- so a subcommand can never be judged by a
    // previous run.
    private static ActionDeferred deferral;

    /** Take the deferral left by the run that just finished, then forget it. */
    public static ActionDeferred takeDeferral() {
        // Read-then-clear, so a second call after the same run returns null. The field is static,
        // so the value is shared by every instance of this class.
        ActionDeferred d = deferral;
        deferral = null;
        return d;
    }

    public SurvivalCommand(ConfigManager config, ActionRegistry registry) {
        this.config = config;
        this.registry = registry;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Must happen before the target check below, because that early return sets a deferral of
        // its own.
        deferral = null;
        // Lower-cased with the root locale so "TNT" and "tnt" dispatch alike; no arguments gives
        // "", which reaches the help text only when a target exists, since "" is not in the exempt
        // list below.
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        // Resolved for every subcommand, even the ones that then ignore it.
        Player target = target(sender);

        // These subcommands need no target online.
        if (target == null && !List.of("azioni", "bersaglio", "stato", "ricarica", "acidrain").contains(sub)) {
            // Reached for any subcommand outside the list, including typos and a bare /survival,
            // whenever Targets resolves nobody.
            sender.sendMessage("§cNessun giocatore bersaglio online. Vedi /survival stato.");
            deferral = new ActionDeferred("nessun giocatore bersaglio online", 1000, 0);
            return true;
        }

        // Every branch and every handler returns true, so Bukkit never prints the usage line from
        // plugin.yml; errors are reported through the messages sent here.
        return switch (sub) {
            case "fulmini" -> lightning(sender, target, args);
            case "tnt" -> tnt(sender, target, args);
            case "give" -> give(sender, target, args);
            case "summon" -> summon(sender, target, args);
            case "effect" -> effect(sender, target, args);
            case "prison" -> prison(sender, target, args);
            case "reducetime" -> reduceTime(sender, args);
            case "meteorite" -> meteorite(sender, target, args);
            case "mineralset" -> mineralSet(sender, target, args);
            case "acidrain" -> acidRain(sender, args);
            case "jumpscare" -> jumpscare(target);
            case "floorislava" -> floorIsLava(sender, target, args);
            case "randomtp" -> randomTp(sender, target, args);
            case "tornado" -> tornado(target, args);
            case "pioggiameteoriti" -> meteorShower(sender, target, args);
            case "bimbo" -> bimbo(target, args);
            case "upsidedown" -> upsideDown(sender, target, args);
            case "poweredcreeper" -> poweredCreeper(sender, target, args);
            case "clearinventory" -> clearInventory(sender, target, args);
            case "fuffi" -> fuffi(sender, target, args);
            case "azioni" -> listActions(sender);
            case "bersaglio" -> setTarget(sender, args);
            case "stato" -> status(sender);
            case "ricarica" -> reload(sender);
            default -> {
                sender.sendMessage("§eSottocomandi: §f" + String.join(", ", SUBCOMMANDS));
                yield true;   // bare /survival shows the help rather than an error
            }
        };
    }

    // /survival fulmini [quantità] [nome]        default 1
    private boolean lightning(CommandSender sender, Player target, String[] args) {
        // Default 1, clamped 1..20: "fulmini 50" strikes 20 times, "fulmini abc" once.
        int amount = intArg(args, 1, 1, 1, 20);
        for (int i = 0; i < amount; i++) {
            // Strikes are spread 6 ticks apart: with 3 strikes the delays are 0, 6 and 12 ticks.
            // The location is read when each task runs, so later strikes follow a moving player,
            // and the isOnline check skips strikes once the player has left.
            Bukkit.getScheduler().runTaskLater(PluginHolder.get(), () -> {
                if (target.isOnline()) target.getWorld().strikeLightning(target.getLocation());
            }, i * 6L);
        }
        // The name starts after the quantity slot: "fulmini Anna" parses "Anna" as a failed
        // quantity (so 1 strike) and leaves no donor, since nothing follows index 1.
        String donor = donor(args, 2);
        Feedback.announce("+" + amount + " Fulmini", donor);
        return ok(sender, "fulmini ×" + amount);
    }

    // /survival tnt [quantità] [potenza] [nome]   power 1..20, default 4
    private boolean tnt(CommandSender sender, Player target, String[] args) {
        // Quantity default 1 (1..20), power default 4 (1..20); the name begins at index 3, so a
        // donor requires both numbers to be given.
        int amount = intArg(args, 1, 1, 1, 20);
        int power = intArg(args, 2, 4, 1, 20);
        String donor = donor(args, 3);
        for (int i = 0; i < amount; i++) {
            // Each block spawns 12 blocks above the target with an independent x/z offset in [-2,
            // 2), so several TNT fall scattered rather than stacked.
            Location at = target.getLocation().clone().add(
                    ThreadLocalRandom.current().nextDouble(-2, 2), 12,
                    ThreadLocalRandom.current().nextDouble(-2, 2));
            TNTPrimed tnt = target.getWorld().spawn(at, TNTPrimed.class);
            // 50 ticks is 2.5 seconds at the normal 20 ticks per second, time for the falling
            // block to come down.
            tnt.setFuseTicks(50);
            // Yield is the explosion power; 4 matches a vanilla TNT blast.
            tnt.setYield(power);
            if (donor != null) {
                tnt.customName(Feedback.donorName(donor));
                tnt.setCustomNameVisible(true);
            }
        }
        Feedback.announce("+" + amount + " TNT", donor);
        return ok(sender, "tnt ×" + amount + " potenza " + power);
    }

    // /survival give <item> <enchant|noenchant|<incantesimo>> [quantità] [nome]
    private boolean give(CommandSender sender, Player target, String[] args) {
        // No item name at all is a usage error; a missing enchant mode is not, since it falls back
        // to noenchant below.
        if (args.length < 2) return usage(sender, "/survival give <item> <enchant|noenchant> [quantità] [nome]");
        // matchMaterial accepts the upper-cased enum name, so "diamond_sword" resolves; non-item
        // materials are rejected next and nothing is given.
        Material material = Material.matchMaterial(args[1].toUpperCase(Locale.ROOT));
        if (material == null || !material.isItem()) {
            sender.sendMessage("§cOggetto sconosciuto: §f" + args[1]);
            return true;
        }

        // 1..64 in a single ItemStack; the donor name starts at index 4, so a name needs the mode
        // and the quantity typed before it.
        int amount = intArg(args, 3, 1, 1, 64);
        String donor = donor(args, 4);
        ItemStack stack = new ItemStack(material, amount);
        // The donor name becomes the item's display name; without a donor the item keeps its
        // normal name.
        if (donor != null) stack.editMeta(m -> m.displayName(Feedback.donorName(donor)));
        // Absent mode means no enchantments; any word other than enchant/noenchant is looked up as
        // an enchantment key.
        String mode = args.length > 2 ? args[2].toLowerCase(Locale.ROOT) : "noenchant";
        if ("enchant".equals(mode)) {
            // Adds every enchantment that canEnchantItem accepts, each at its maximum level. The
            // unsafe variant skips the conflict checks, so mutually exclusive enchantments can end
            // up together on one item.
            for (Enchantment e : Registry.ENCHANTMENT) {
                if (e.canEnchantItem(stack)) stack.addUnsafeEnchantment(e, e.getMaxLevel());
            }
        } else if (!"noenchant".equals(mode)) {
            // A named enchantment, e.g. "unbreaking".
            NamespacedKey key = NamespacedKey.fromString(mode);
            // fromString with a bare word such as "unbreaking" uses the minecraft namespace; an
            // unparsable string gives a null key and is treated as unknown.
            Enchantment named = key == null ? null : Registry.ENCHANTMENT.get(key);
            // Returns before the stack reaches the inventory, so a wrong enchantment name gives
            // nothing and announces nothing.
            if (named == null) {
                sender.sendMessage("§cIncantesimo sconosciuto: §f" + args[2]
                        + "§c. Usa §fenchant§c, §fnoenchant§c o il nome di uno.");
                return true;
            }
            stack.addUnsafeEnchantment(named, named.getMaxLevel());
        }

        // Whatever does not fit in the inventory is dropped at the player's feet.
        target.getInventory().addItem(stack).values()
                .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        // prettify turns the enum name into the chat label: DIAMOND_SWORD becomes "Diamond sword".
        Feedback.announce("+" + amount + " " + prettify(material.name()), donor);
        return ok(sender, "give " + material.name().toLowerCase(Locale.ROOT) + " ×" + amount);
    }

    // /survival summon <mob> [nome]
    private boolean summon(CommandSender sender, Player target, String[] args) {
        if (args.length < 2) return usage(sender, "/survival summon <mob> [nome]");
        // Only spawnable living types pass; anything else, including valid non-living types, is
        // reported as an unknown mob.
        EntityType type = entityType(args[1]);
        if (type == null) {
            sender.sendMessage("§cMob sconosciuto: §f" + args[1]);
            return true;
        }
        String donor = donor(args, 2);
        // Spawned 1.5 blocks along +x from the player's position.
        Entity spawned = target.getWorld().spawnEntity(target.getLocation().add(1.5, 0, 0), type);
        if (donor != null) {
            spawned.customName(Feedback.donorName(donor));
            spawned.setCustomNameVisible(true);
        }
        // Keep the summoned hostile from burning at dawn.
        if (spawned instanceof Zombie z) z.setShouldBurnInDay(false);
        // Same no-burn rule for the skeleton family, so a summon made in daylight does not ignite.
        if (spawned instanceof AbstractSkeleton s) s.setShouldBurnInDay(false);
        // Points any mob at the target straight away instead of waiting for it to notice the
        // player.
        if (spawned instanceof Mob mob) mob.setTarget(target);
        Feedback.announce(prettify(type.name()), donor);
        return ok(sender, "summon " + type.name().toLowerCase(Locale.ROOT));
    }

    // /survival effect <effetto> [secondi] [livello] [nome]
    private boolean effect(CommandSender sender, Player target, String[] args) {
        if (args.length < 2) return usage(sender, "/survival effect <effetto> [secondi] [livello]");
        // Lower-cased so "SPEED" and "speed" both resolve to the minecraft:speed key.
        NamespacedKey key = NamespacedKey.fromString(args[1].toLowerCase(Locale.ROOT));
        PotionEffectType type = key == null ? null : Registry.EFFECT.get(key);
        if (type == null) {
            sender.sendMessage("§cEffetto sconosciuto: §f" + args[1]);
            return true;
        }
        // Seconds default 30 (1..3600), level default 1 (1..5); the donor name starts at index 4.
        int seconds = intArg(args, 2, 30, 1, 3600);
        int level = intArg(args, 3, 1, 1, 5);
        // Converts to ticks and a zero-based amplifier: "effect speed 30 2" gives 600 ticks at
        // amplifier 1.
        target.addPotionEffect(new PotionEffect(type, seconds * 20, level - 1));
        Feedback.announce(prettify(type.getKey().getKey()) + " " + seconds + "s", donor(args, 4));
        // The boss bar counts down the same number of seconds as the potion effect.
        CountdownBar.seconds(prettify(type.getKey().getKey()),
                BossBar.Color.BLUE, seconds, null);
        return ok(sender, "effect " + type.getKey().getKey());
    }

    // /survival prison [secondi] [nome]          default 10
    //
    // When another player is already in the prison, this order is deferred
    // until the current one ends.
    private boolean prison(CommandSender sender, Player target, String[] args) {
        // Default 10, clamped 1..600; the donor name starts at index 2.
        int seconds = intArg(args, 1, 10, 1, 600);
        // A false return means the prison is occupied; nothing is announced and the caller
        // receives a deferral instead.
        if (!Prison.add(target, seconds)) {
            notice(sender, "§eIn prigione c'è già un altro giocatore: questa prigione parte quando esce.");
            deferral = new ActionDeferred("un altro giocatore e' gia' in prigione", 1000, 0);
            return true;
        }
        Feedback.announce("+" + seconds + " secondi", donor(args, 2));
        // The total comes from Prison after the add, so it reports the time left including these
        // seconds.
        return ok(sender, "prigione +" + seconds + "s (totale " + Prison.secondsLeft() + "s)");
    }

    // /survival reducetime [secondi] [nome]      default 10
    // Shortens the running prison; deferred while no prison is active.
    private boolean reduceTime(CommandSender sender, String[] args) {
        // Default 10, clamped 1..600. The subcommand is not exempted from the target check,
        // although this handler never touches the target.
        int seconds = intArg(args, 1, 10, 1, 600);
        // With no prison running there is nothing to shorten, so the request is deferred rather
        // than dropped.
        if (!Prison.isActive()) {
            notice(sender, "§eNessuna prigione attiva: non c'è niente da accorciare.");
            // The only deferral here whose third argument is non-zero.
            deferral = new ActionDeferred("nessuna prigione attiva a cui togliere secondi",
                    1000, REDUCE_TIME_MAX_WAIT_MS);
            return true;
        }
        // The prison is known to be active at this point, checked just above.
        Prison.reduce(seconds);
        Feedback.announce("-" + seconds + " secondi", donor(args, 2));
        return ok(sender, "prigione -" + seconds + "s");
    }

    // /survival meteorite [nome]
    private boolean meteorite(CommandSender sender, Player target, String[] args) {
        Meteorite.strike(target);
        Feedback.announce("Meteorite", donor(args, 1));
        return ok(sender, "meteorite");
    }

    // /survival pioggiameteoriti [nome]
    private boolean meteorShower(CommandSender sender, Player target, String[] args) {
        Meteorite.shower(target);
        Feedback.announce("Pioggia di meteoriti", donor(args, 1));
        return ok(sender, "pioggia di meteoriti per " + Meteorite.SHOWER_SECONDS + "s");
    }

    // /survival mineralset <materiale> [nome]
    private boolean mineralSet(CommandSender sender, Player target, String[] args) {
        if (args.length < 2) {
            return usage(sender, "/survival mineralset <legno|pietra|pelle|maglia|ferro|oro|diamante|netherite> [nome]");
        }
        GearSet.Tier tier = GearSet.parse(args[1]);
        if (tier == null) {
            sender.sendMessage("§cMateriale sconosciuto: §f" + args[1]);
            return true;
        }
        String donor = donor(args, 2);
        int given = GearSet.give(target, tier, donor);
        Feedback.announce("Set " + prettify(tier.name()), donor);
        return ok(sender, "set " + tier.name().toLowerCase(Locale.ROOT) + " (" + given + " pezzi)");
    }

    // /survival acidrain [secondi] [nome]        default 30, clamped 5..600
    private boolean acidRain(CommandSender sender, String[] args) {
        // Default 30 with a floor of 5: "acidrain 2" runs for 5 seconds, "acidrain 1000" for 600.
        int seconds = intArg(args, 1, 30, 5, 600);
        // start returns the total time now remaining, which can exceed the seconds just added when
        // rain was already falling.
        int total = AcidRain.start(seconds);
        Feedback.announce("Pioggia acida +" + seconds + "s", donor(args, 2));
        return ok(sender, "pioggia acida +" + seconds + "s (restano " + total + "s)");
    }

    // /survival jumpscare
    // Deliberately no announcement or feedback line, and no donor name.
    private boolean jumpscare(Player target) {
        // Nothing is sent back to the sender either, so a typed jumpscare prints no confirmation.
        Jumpscare.scare(target);
        Feedback.orbOnly();
        return true;
    }

    // /survival floorislava [nome]
    private boolean floorIsLava(CommandSender sender, Player target, String[] args) {
        // Checked before start so a running arena defers with a 2000 value, distinct from the
        // 15_000 used when no space is found.
        if (FloorIsLava.isRunning()) {
            notice(sender, "§eArena già in corso: la prossima parte quando finisce questa.");
            deferral = new ActionDeferred("arena floorislava gia' in corso", 2000, 0);
            return true;
        }
        // A false start means no free sky space for the arena; nothing is announced.
        if (!FloorIsLava.start(target)) {
            notice(sender, "§eNon c'è spazio libero in cielo per l'arena: riprovo tra poco.");
            deferral = new ActionDeferred("nessuno spazio libero in cielo per l'arena floorislava",
                    15_000, 0);
            return true;
        }
        Feedback.announce("Floor is Lava", donor(args, 1));
        return ok(sender, "arena avviata");
    }

    // /survival randomtp [nome]
    //
    // The donor name only lands in the chat announcement.
    private boolean randomTp(CommandSender sender, Player target, String[] args) {
        // Up to forty random columns are tried; null means none qualified.
        Location destination = safeSpot(target);
        if (destination == null) {
            // The failure notice goes to the target player, not the sender, and only when the
            // command did not come from the console.
            if (!(sender instanceof ConsoleCommandSender)) {
                target.sendMessage("§eNon ho trovato un punto sicuro dove mandarti.");
            }
            deferral = new ActionDeferred("nessun punto sicuro trovato per il teletrasporto",
                    15_000, 0);
            return true;
        }
        // No ok() line follows, so the sender gets no confirmation of the teleport.
        target.teleport(destination);
        Feedback.announce("Teletrasporto", donor(args, 1));
        return true;
    }

    /**
     * Pick a random landing spot within {@link #RANDOM_TP_RADIUS} of the
     * target: two passable blocks for feet and head over solid ground. Null
     * if forty attempts never found one.
     */
    private Location safeSpot(Player target) {
        // Each attempt reads the target's current location, so the square is centred on where the
        // player stands now.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int attempt = 0; attempt < 40; attempt++) {
            int x = target.getLocation().getBlockX() + random.nextInt(-RANDOM_TP_RADIUS, RANDOM_TP_RADIUS);
            int z = target.getLocation().getBlockZ() + random.nextInt(-RANDOM_TP_RADIUS, RANDOM_TP_RADIUS);
            // The surface height of the column; the landing block is one above it.
            int y = target.getWorld().getHighestBlockYAt(x, z);
            // The +0.5 centres the player on the block so they do not clip into neighbouring
            // walls.
            Location feet = new Location(target.getWorld(), x + 0.5, y + 1, z + 0.5);
            // Both the feet block and the head block above it must be passable for a
            // two-block-tall player.
            boolean roomToStand = feet.getBlock().isPassable()
                    && feet.clone().add(0, 1, 0).getBlock().isPassable();
            // The block under the feet must not be passable, which rejects columns topped with
            // non-solid blocks.
            boolean solidGround = !feet.clone().add(0, -1, 0).getBlock().isPassable();
            if (roomToStand && solidGround) {
                // Facing is copied from the player so the teleport does not turn their view.
                feet.setYaw(target.getLocation().getYaw());
                feet.setPitch(target.getLocation().getPitch());
                return feet;
            }
        }
        return null;
    }

    // /survival tornado [nome]
    private boolean tornado(Player target, String[] args) {
        // No ok() line, so the sender gets no confirmation.
        Tornado.spawn(target);
        Feedback.announce("Tornado", donor(args, 1));
        return true;
    }

    // /survival bimbo [nome]
    private boolean bimbo(Player target, String[] args) {
        // A false return leaves no announcement and no deferral; the target alone is told the
        // server cannot change size.
        if (!Bimbo.apply(target)) {
            target.sendMessage("§eQuesta versione del server non permette di cambiare la taglia.");
            return true;
        }
        Feedback.announce("Bimbo", donor(args, 1));
        return true;
    }

    // /survival upsidedown [nome]
    private boolean upsideDown(CommandSender sender, Player target, String[] args) {
        // Duration comes from UpsideDown.SECONDS, shown in the sender's echo.
        UpsideDown.apply(target);
        Feedback.announce("Sottosopra", donor(args, 1));
        return ok(sender, "sottosopra per " + UpsideDown.SECONDS + "s");
    }

    // /survival poweredcreeper [nome]
    private boolean poweredCreeper(CommandSender sender, Player target, String[] args) {
        String donor = donor(args, 1);
        // Lands at the target's height with an x/z offset in [-3, 3), close enough for the creeper
        // to reach them.
        Location at = target.getLocation().clone().add(
                ThreadLocalRandom.current().nextDouble(-3, 3), 0,
                ThreadLocalRandom.current().nextDouble(-3, 3));
        // strikeLightningEffect is visual only, so the flash deals no damage and lights no fire;
        // the creeper is made powered explicitly.
        target.getWorld().strikeLightningEffect(at);
        Creeper creeper = target.getWorld().spawn(at, Creeper.class);
        creeper.setPowered(true);
        if (donor != null) {
            creeper.customName(Feedback.donorName(donor));
            creeper.setCustomNameVisible(true);
        }
        // Set so the creeper heads for the target at once.
        creeper.setTarget(target);
        Feedback.announce("Creeper potenziato", donor);
        return ok(sender, "creeper potenziato");
    }

    // /survival clearinventory [nome]
    private boolean clearInventory(CommandSender sender, Player target, String[] args) {
        // Main slots are cleared first; armour and off-hand are then emptied explicitly as well.
        target.getInventory().clear();
        target.getInventory().setArmorContents(null);
        target.getInventory().setItemInOffHand(null);
        // Item-break sound at pitch 0.8, played only for the target.
        target.playSound(target.getLocation(), Sound.ENTITY_ITEM_BREAK, SoundCategory.MASTER, 1, 0.8f);
        Feedback.announce("Inventario svuotato", donor(args, 1));
        return ok(sender, "inventario svuotato");
    }

    // /survival fuffi [nome]
    private boolean fuffi(CommandSender sender, Player target, String[] args) {
        String donor = donor(args, 1);
        Location at = target.getLocation().clone().add(1.5, 0, 0);
        Wolf wolf = target.getWorld().spawn(at, Wolf.class);
        // Tamed with the target as owner, so the wolf follows and defends that player.
        wolf.setTamed(true);
        wolf.setOwner(target);
        wolf.setCollarColor(DyeColor.RED);
        // Keeps the wolf from despawning when the owner moves away.
        wolf.setRemoveWhenFarAway(false);
        // Named after the donor when there is one, otherwise "Fuffi".
        wolf.customName(Feedback.donorName(donor != null ? donor : "Fuffi"));
        wolf.setCustomNameVisible(true);
        wolf.getWorld().playSound(at, Sound.ENTITY_WOLF_AMBIENT, SoundCategory.NEUTRAL, 1f, 1.2f);
        Feedback.announce("Fuffi", donor);
        return ok(sender, "fuffi consegnato");
    }

    /**
     * {@code /survival azioni}: the subcommand list, with the dashboard's
     * action vocabulary below it.
     */
    private boolean listActions(CommandSender sender) {
        // Same list as the default help line, followed by the registry's codes.
        sender.sendMessage("§eSottocomandi: §f" + String.join(", ", SUBCOMMANDS));
        sender.sendMessage("§eAzioni della dashboard (" + registry.size() + "): §f"
                + String.join(", ", registry.codes()));
        return true;
    }

    /** {@code /survival bersaglio <giocatore|tutti>} — set the live target. */
    private boolean setTarget(CommandSender sender, String[] args) {
        if (args.length < 2) return usage(sender, "/survival bersaglio <giocatore|tutti>");
        // "tutti", in any case, stores an empty name, which stato reads as every online player.
        if (EVERYONE.equalsIgnoreCase(args[1])) {
            config.setMainUser("");
            sender.sendMessage("§aBersaglio: tutti i giocatori online.");
            return true;
        }
        // Stored even when that player is offline; the note below only warns, and the name is kept
        // for when they join.
        config.setMainUser(args[1]);
        sender.sendMessage("§aBersaglio: §f" + args[1]
                + (Bukkit.getPlayerExact(args[1]) == null ? " §7(non è online adesso)" : ""));
        return true;
    }

    /** {@code /survival stato} — what is configured, what is targeted, what is running. */
    private boolean status(CommandSender sender) {
        String mainUser = config.mainUser();
        sender.sendMessage("§eBrariRio Survival");
        // Null and blank both count as "every online player".
        sender.sendMessage("  §7Bersaglio: §f" + ((mainUser == null || mainUser.isBlank())
                ? "tutti i giocatori online" : mainUser));
        // How many players Targets resolves right now, although subcommands act only on the first
        // one.
        sender.sendMessage("  §7Bersagli risolti ora: §f" + Targets.resolve(config).size());
        sender.sendMessage("  §7Prigione: §f" + (Prison.isActive() ? Prison.secondsLeft() + "s" : "nessuna"));
        sender.sendMessage("  §7Arena floorislava: §f" + (FloorIsLava.isRunning() ? "in corso" : "ferma"));
        sender.sendMessage("  §7Esecuzione comandi: " + (config.allowCommandAction()
                ? "§aattiva" : "§cdisattivata"));
        return true;
    }

    private boolean reload(CommandSender sender) {
        // Reloads config.yml in place; the second message notes that the polling interval is not
        // picked up until restart.
        config.load();
        sender.sendMessage("§aconfig.yml ricaricato.");
        sender.sendMessage("§7L'intervallo di polling si applica solo al riavvio.");
        return true;
    }

    /**
     * The effect target for this subcommand: the first player resolved by
     * {@link Targets}. Null means nobody is available and the caller defers.
     */
    private Player target(CommandSender sender) {
        // Resolved fresh on each call from the current config.
        List<Player> targets = Targets.resolve(config);
        // Only the first resolved player is returned; any other resolved players are left
        // untouched.
        return targets.isEmpty() ? null : targets.get(0);
    }

    // ------------------------------------------------------------------
    // Argument parsing
    // ------------------------------------------------------------------

    private static int intArg(String[] args, int index, int fallback, int min, int max) {
        // Missing operand returns the fallback; every caller's fallback already lies inside its
        // min..max.
        if (args.length <= index) return fallback;
        try {
            // Clamps parsed values: with min 1, max 600, "900" gives 600 and "-5" gives 1. A value
            // beyond int range throws and yields the fallback, not max.
            return Math.max(min, Math.min(max, Integer.parseInt(args[index])));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * The donor name is every word from {@code index} on, joined by spaces.
     * Null when there are no such words, or when they are only digits.
     */
    private static String donor(String[] args, int index) {
        // Nothing past the operand positions means no donor.
        if (args.length <= index) return null;
        // Joins every remaining word, so multi-word names survive: tnt 3 5 Big Fan with index 3
        // gives "Big Fan".
        String token = String.join(" ", Arrays.copyOfRange(args, index, args.length)).trim();
        // A lone number such as "42" is taken as a stray operand, not a name; "7 9" still counts
        // as a name because the space is not a digit.
        if (token.isEmpty() || token.chars().allMatch(Character::isDigit)) return null;
        return token;
    }

    private static EntityType entityType(String raw) {
        try {
            // valueOf throws on an unknown name, caught below.
            EntityType type = EntityType.valueOf(raw.toUpperCase(Locale.ROOT));
            // Restricts summons to types that are both spawnable and alive.
            return type.isSpawnable() && type.isAlive() ? type : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "iron_boots" -> "Iron boots" */
    private static String prettify(String raw) {
        // Requires a non-empty string; every caller passes an enum name or registry key.
        String spaced = raw.toLowerCase(Locale.ROOT).replace('_', ' ');
        // Only the first letter is upper-cased: DIAMOND_SWORD gives "Diamond sword".
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    // Notices about the running game are meant for someone in game; the
    // console does not receive them.
    private static void notice(CommandSender sender, String message) {
        // Console senders get nothing here, while ok() and usage() messages still reach them.
        if (!(sender instanceof ConsoleCommandSender)) sender.sendMessage(message);
    }

    private static boolean ok(CommandSender sender, String message) {
        // Green prefix marks success; usage() uses red.
        sender.sendMessage("§a" + message);
        return true;
    }

    private static boolean usage(CommandSender sender, String text) {
        // Always returns true, so callers can return its result directly.
        sender.sendMessage("§cUso: §f" + text);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // The first word completes against the full subcommand list, including the non-effect
        // ones.
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }

        // Lower-cased so completion matches the same way dispatch does.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Prefix of the operand being typed.
        String typed = args[args.length - 1];
        // For "/survival tnt 3 " the args are ["tnt", "3", ""], so index is 1 and the hint is
        // "<Potenza>".
        int index = args.length - 2;   // 0-based operand position under the subcommand

        // A closed value set for a position takes precedence over its placeholder, so the give and
        // summon hints at those positions are never shown.
        List<String> concrete = concreteValues(sub, index);
        if (concrete != null) {
            return filter(concrete, typed);
        }
        List<String> hints = ARG_HINTS.get(sub);
        if (hints != null && index < hints.size()) {
            // The placeholder is filtered too, so it disappears once a value is typed: "5" does
            // not start with "<".
            return filter(List.of(hints.get(index)), typed);
        }
        // Past the last hinted position, such as the later words of a multi-word donor name,
        // nothing is offered.
        return List.of();
    }

    /**
     * The closed set of values worth completing for this operand, if it has one.
     * Null marks the quantities, seconds and the like, which are typed freely
     * and so answered with the position's plain {@code <placeholder>} instead.
     * The enchantment operand of {@code give} offers "enchant"/"noenchant" plus
     * one entry per enchantment in the registry.
     */
    private static List<String> concreteValues(String sub, int index) {
        // Only the first operand of these subcommands has a closed set; the others fall through to
        // placeholders.
        if (index == 0) {
            return switch (sub) {
                // Item materials only, lower-cased to match what give accepts after upper-casing.
                case "give" -> names(Arrays.stream(Material.values())
                        .filter(Material::isItem).map(Enum::name).toList());
                case "effect" -> keys(Registry.EFFECT);
                // Same spawnable-and-alive filter as entityType, so every suggestion can actually
                // be summoned.
                case "summon" -> names(Arrays.stream(EntityType.values())
                        .filter(t -> t.isSpawnable() && t.isAlive())
                        .map(Enum::name).toList());
                case "mineralset" -> names(Arrays.stream(GearSet.Tier.values())
                        .map(Enum::name).toList());
                case "bersaglio" -> {
                    List<String> options = new ArrayList<>(List.of(EVERYONE));
                    // Names of players online right now, after the "tutti" option.
                    Bukkit.getOnlinePlayers().forEach(p -> options.add(p.getName()));
                    yield options;
                }
                default -> null;
            };
        }
        // Only give's second operand has a closed set beyond the first position.
        if (index == 1 && "give".equals(sub)) {
            List<String> options = new ArrayList<>(List.of("noenchant", "enchant"));
            options.addAll(keys(Registry.ENCHANTMENT));
            return options;
        }
        return null;
    }

    private static List<String> names(List<String> raw) {
        // Lower-cases each name for display; give, summon and mineralset upper-case or parse input
        // themselves.
        return raw.stream().map(s -> s.toLowerCase(Locale.ROOT)).toList();
    }

    private static <T extends Keyed> List<String> keys(Registry<T> registry) {
        List<String> out = new ArrayList<>();
        // Keeps only the key part without its namespace, e.g. "speed", which fromString turns back
        // into a minecraft key.
        registry.forEach(value -> out.add(value.getKey().getKey()));
        return out;
    }

    private static List<String> filter(List<String> values, String prefix) {
        // Case-insensitive prefix match that keeps the original casing of each value; an empty
        // prefix returns everything.
        String prefixLower = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(prefixLower)) out.add(value);
        }
        return out;
    }
}
