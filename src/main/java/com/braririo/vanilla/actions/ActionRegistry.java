package com.braririo.vanilla.actions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.braririo.vanilla.actions.impl.BlockTowerAction;
import com.braririo.vanilla.actions.impl.CommandAction;
import com.braririo.vanilla.actions.impl.CreeperAttackAction;
import com.braririo.vanilla.actions.impl.DropInventoryAction;
import com.braririo.vanilla.actions.impl.FloorDropAction;
import com.braririo.vanilla.actions.impl.GiveItemAction;
import com.braririo.vanilla.actions.impl.GlassCageAction;
import com.braririo.vanilla.actions.impl.HealAction;
import com.braririo.vanilla.actions.impl.HungerAction;
import com.braririo.vanilla.actions.impl.LaunchPlayerAction;
import com.braririo.vanilla.actions.impl.LightningAction;
import com.braririo.vanilla.actions.impl.MobWaveAction;
import com.braririo.vanilla.actions.impl.PotionEffectAction;
import com.braririo.vanilla.actions.impl.RandomTeleportAction;
import com.braririo.vanilla.actions.impl.ShuffleInventoryAction;
import com.braririo.vanilla.actions.impl.SurvivalCommandAction;
import com.braririo.vanilla.actions.impl.TimeAction;
import com.braririo.vanilla.actions.impl.TntRainAction;
import com.braririo.vanilla.actions.impl.WaterSplashAction;
import com.braririo.vanilla.actions.impl.WeatherAction;
import com.braririo.vanilla.config.ConfigManager;
import com.braririo.vanilla.util.Targets;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Registry of all chaos actions plus the single queue every action goes through.
 *
 * <p>Whoever dispatches an action just enqueues a {@link Job} on a thread-safe queue and returns
 * immediately — the action code always executes on the main thread, so calling dispatch from
 * another thread is safe. The queue is processed on a repeating task every second: executable jobs
 * run, jobs without targets or deferred by their action stay queued, and each executed job is
 * reported through {@link #setOnExecuted}.</p>
 *
 * <p>If the server shuts down with jobs still queued, they are written to
 * {@code pending-actions.json} and re-enqueued on the next start, unless saved more than 2 minutes
 * earlier. A join event re-arms every waiting job for a retry. A job that has been waiting is
 * dropped after 2 minutes.</p>
 */
public final class ActionRegistry implements Listener {

    /** How often the queue is re-checked, in ticks (1 s). */
    private static final long RETRY_INTERVAL_TICKS = 20L;
    /** Minimum interval between repeated "still waiting" logs for the same reason. */
    private static final long WAIT_LOG_INTERVAL_MS = 60_000L;
    /** Cap on how long a waiting action is kept, and on the age of a restored queue. */
    private static final long MAX_WAIT_MS = 120_000L;
    /** Ticks to wait after someone joins before the retry. */
    private static final long JOIN_RETRY_DELAY_TICKS = 40L;
    /** Queue persistence file, in the plugin data folder. */
    private static final String QUEUE_FILE = "pending-actions.json";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final JavaPlugin plugin;
    private final ConfigManager config;
    /**
     * Insertion-ordered, so codes() lists actions in registration order.
     */
    private final Map<String, VanillaAction> actions = new LinkedHashMap<>();
    /**
     * The only structure touched off the main thread; dispatch may run on any thread.
     */
    private final ConcurrentLinkedQueue<Job> incoming = new ConcurrentLinkedQueue<>();
    /**
     * Main-thread only: filled from incoming by processQueue and stop, read by the join handler.
     */
    private final List<Job> pending = new ArrayList<>();
    private BukkitTask retryTask;
    /**
     * Volatile because setOnExecuted may be called from another thread than the one that reads it
     * in processQueue.
     */
    private volatile Consumer<Job> onExecuted;

    public ActionRegistry(JavaPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        register("lightning", new LightningAction());
        register("mob_wave", new MobWaveAction());
        register("creeper_attack", new CreeperAttackAction());
        register("tnt_rain", new TntRainAction());
        register("night_time", new TimeAction(TimeAction.NIGHT, "Notte"));
        register("day_time", new TimeAction(TimeAction.DAY, "Giorno"));
        register("thunderstorm", new WeatherAction(true, "Tempesta"));
        register("clear_weather", new WeatherAction(false, "Sereno"));
        register("heal", new HealAction());
        register("give_food", new GiveItemAction(Material.COOKED_BEEF, "Cibo"));
        register("give_diamonds", new GiveItemAction(Material.DIAMOND, "Diamanti"));
        register("golden_apple", new GiveItemAction(Material.GOLDEN_APPLE, "Mela d'oro"));
        register("effect_speed", new PotionEffectAction(PotionEffectType.SPEED, "Velocità"));
        register("effect_resistance", new PotionEffectAction(PotionEffectType.RESISTANCE, "Resistenza"));
        register("effect_strength", new PotionEffectAction(PotionEffectType.STRENGTH, "Forza"));
        register("effect_jump", new PotionEffectAction(PotionEffectType.JUMP_BOOST, "Super salto"));
        register("shuffle_inventory", new ShuffleInventoryAction());
        register("drop_inventory", new DropInventoryAction());
        register("random_teleport", new RandomTeleportAction());
        register("launch_player", new LaunchPlayerAction());
        register("hunger", new HungerAction());
        register("effect_blindness", new PotionEffectAction(PotionEffectType.BLINDNESS, "Cecità"));
        register("effect_nausea", new PotionEffectAction(PotionEffectType.NAUSEA, "Nausea"));
        register("effect_slowness", new PotionEffectAction(PotionEffectType.SLOWNESS, "Lentezza"));
        register("effect_mining_fatigue", new PotionEffectAction(PotionEffectType.MINING_FATIGUE, "Stanchezza"));
        register("glass_cage", new GlassCageAction());
        register("floor_drop", new FloorDropAction());
        register("block_tower", new BlockTowerAction());
        register("water_splash", new WaterSplashAction());
        register("survival_command", new SurvivalCommandAction());
        register("command", new CommandAction(config));
    }

    public void register(String actionCode, VanillaAction action) {
        // A repeated code replaces the earlier action.
        actions.put(actionCode, action);
    }

    public VanillaAction find(String actionCode) {
        return actions.get(actionCode);
    }

    public Set<String> codes() {
        return Collections.unmodifiableSet(actions.keySet());
    }

    public int size() {
        return actions.size();
    }

    /** Sets the callback fired (on the main thread) after every action that actually executed. */
    public void setOnExecuted(Consumer<Job> onExecuted) {
        this.onExecuted = onExecuted;
    }

    /** Restores the persisted queue, registers the join listener and starts the retry ticker. */
    public void start() {
        loadQueue();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        retryTask = Bukkit.getScheduler().runTaskTimer(plugin, this::processQueue, RETRY_INTERVAL_TICKS,
                RETRY_INTERVAL_TICKS);
    }

    /** Stops the ticker and writes any queued jobs to disk for the next start. */
    public void stop() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
        Job job;
        while ((job = incoming.poll()) != null) pending.add(job);
        // Always written, even when empty, so a stale file from loadQueue never survives a clean
        // shutdown.
        writeQueueFile(pending);
        if (!pending.isEmpty()) {
            plugin.getLogger().info("Salvate " + pending.size() + " azioni ancora in coda: ripartono al prossimo avvio.");
        }
    }

    /**
     * Enqueues one action. Never blocks and is safe to call from any thread.
     *
     * @return false only when {@code actionCode} does not exist.
     */
    public boolean dispatch(
            String actionCode,
            Integer quantity,
            Integer power,
            String donorName,
            String commandText,
            String customLabel) {
        // Unknown codes are rejected before queueing, so they never reach disk.
        if (!actions.containsKey(actionCode)) return false;
        incoming.add(new Job(actionCode, quantity, power, donorName, commandText, customLabel));
        // Execute right away — but on the main thread.
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTask(plugin, this::processQueue);
        }
        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // incoming is checked too: a job just dispatched has not been moved to pending yet but
        // still benefits from the retry.
        if (pending.isEmpty() && incoming.isEmpty()) return;
        // A join ends the waiting: re-arm every job for an immediate try, after the join settles.
        for (Job job : pending) job.nextAttemptMs = 0;
        Bukkit.getScheduler().runTaskLater(plugin, this::processQueue, JOIN_RETRY_DELAY_TICKS);
    }

    /**
     * One queue pass: run every due job that has targets, and keep the blocked ones queued until
     * their retry time. Jobs that waited past the limit are dropped (and logged).
     */
    private void processQueue() {
        Job incomingJob;
        while ((incomingJob = incoming.poll()) != null) pending.add(incomingJob);
        if (pending.isEmpty()) return;

        long now = System.currentTimeMillis();
        // Iterates a copy because jobs are removed from pending inside the loop.
        for (Job job : new ArrayList<>(pending)) {
            if (now < job.nextAttemptMs) continue;
            // Only jobs that have already waited (lastReason set) time out; a never-blocked job is
            // always attempted.
            if (job.lastReason != null && now - job.queuedAtMs > MAX_WAIT_MS) {
                plugin.getLogger().warning("Azione '" + job.describe() + "' lasciata dopo 2 minuti di attesa: "
                        + job.lastReason + ".");
                pending.remove(job);
                continue;
            }
            VanillaAction action = actions.get(job.actionCode);
            if (action == null) {
                plugin.getLogger().warning("Azione in coda '" + job.actionCode + "' non piu' registrata: non eseguibile.");
                pending.remove(job);
                continue;
            }
            // Resolved per job, since an earlier action in the same pass can change who is online
            // or eligible.
            List<Player> targets = Targets.resolve(config);
            if (targets.isEmpty()) {
                logWait(job, "nessun bersaglio online", now);
                // No retry delay is set here, so the job is tried again on every 1 s pass until
                // someone qualifies.
                continue;
            }
            int cap = Math.min(config.maxQuantityPerAction(), action.maxQuantity());
            // Null or below 1 becomes 1, then capped. Example: config cap 50, action cap 10,
            // request 25 gives 10; request 0 gives 1.
            int quantity = Math.min(cap, Math.max(1, job.quantity == null ? 1 : job.quantity));
            int power = job.power == null ? 0 : Math.max(0, job.power);
            String donorName = (job.donorName == null || job.donorName.isBlank()) ? "BrariRio" : job.donorName.trim();
            try {
                action.run(new ActionContext(plugin, quantity, power, donorName, targets, job.commandText));
            } catch (ActionDeferred deferred) {
                // Retryable condition: keep the job in the queue, honouring the action's wait cap.
                if (deferred.maxWaitMs() > 0L && now - job.queuedAtMs >= deferred.maxWaitMs()) {
                    plugin.getLogger().warning("Azione '" + job.describe() + "' annullata dopo "
                            + (now - job.queuedAtMs) / 1000 + "s di attesa: " + deferred.getMessage() + ".");
                    pending.remove(job);
                    continue;
                }
                job.nextAttemptMs = now + deferred.retryDelayMs();
                logWait(job, deferred.getMessage(), now);
                continue;
            } catch (Exception handlerError) {
                plugin.getLogger().warning("Errore durante l'azione '" + job.describe() + "': " + handlerError);
                pending.remove(job);
                continue;
            }
            // Executed.
            pending.remove(job);
            if (job.lastReason != null) {
                plugin.getLogger().info("Azione '" + job.describe() + "' eseguita dopo "
                        + (now - job.queuedAtMs) / 1000 + "s di attesa.");
            }
            // Read into a local once so a concurrent setOnExecuted can't swap it between the null
            // check and the call.
            Consumer<Job> callback = onExecuted;
            if (callback != null) {
                try {
                    callback.accept(job);
                } catch (Exception titleError) {
                    plugin.getLogger().warning("Errore mostrando il titolo dell'azione '" + job.actionCode + "': " + titleError);
                }
            }
        }
    }

    private void logWait(Job job, String reason, long now) {
        // Repeats of the same reason are logged at most once a minute; a new reason is logged at
        // once.
        if (reason.equals(job.lastReason) && now - job.lastLogMs < WAIT_LOG_INTERVAL_MS) return;
        plugin.getLogger().info("Azione '" + job.describe() + "' in attesa: " + reason
                + ". Riprovo da solo (" + pending.size() + " in coda).");
        job.lastReason = reason;
        job.lastLogMs = now;
    }

    private void loadQueue() {
        File file = new File(plugin.getDataFolder(), QUEUE_FILE);
        if (!file.isFile()) return;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            JsonElement persisted = root != null && root.isJsonObject() ? root.getAsJsonObject().get("actions") : null;
            JsonElement savedAt = root != null && root.isJsonObject() ? root.getAsJsonObject().get("saved_at") : null;
            // Entries saved more than 2 minutes ago are dropped, with a report.
            if (savedAt == null || System.currentTimeMillis() - savedAt.getAsLong() > MAX_WAIT_MS) {
                if (persisted != null && persisted.isJsonArray() && persisted.getAsJsonArray().size() > 0) {
                    plugin.getLogger().info(persisted.getAsJsonArray().size()
                            + " azioni salvate allo spegnimento sono di piu' di 2 minuti fa: non vengono rifatte.");
                }
                persisted = null;
            }
            int restored = 0;
            if (persisted != null && persisted.isJsonArray()) {
                for (JsonElement element : persisted.getAsJsonArray()) {
                    Job job = element.isJsonObject() ? Job.fromJson(element.getAsJsonObject()) : null;
                    // Entries without action_code or for codes no longer registered are skipped
                    // silently.
                    if (job != null && actions.containsKey(job.actionCode)) {
                        // Restored jobs get a fresh queuedAtMs, so their wait limit restarts from
                        // this start.
                        incoming.add(job);
                        restored++;
                    }
                }
            }
            if (restored > 0) {
                plugin.getLogger().info("Ripristinate " + restored + " azioni rimaste in coda dall'ultimo spegnimento.");
            }
        } catch (Exception readError) {
            plugin.getLogger().warning("Errore leggendo " + QUEUE_FILE + ": " + readError.getMessage());
        }
        // Start clean: the file is written again at shutdown.
        writeQueueFile(List.of());
    }

    private void writeQueueFile(List<Job> jobs) {
        JsonObject root = new JsonObject();
        root.addProperty("saved_at", System.currentTimeMillis());
        JsonArray array = new JsonArray();
        for (Job job : jobs) array.add(job.toJson());
        root.add("actions", array);
        try {
            File folder = plugin.getDataFolder();
            if (!folder.exists() && !folder.mkdirs()) {
                plugin.getLogger().warning("Impossibile creare la cartella del plugin per " + QUEUE_FILE + ".");
                return;
            }
            Files.writeString(new File(folder, QUEUE_FILE).toPath(), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception writeError) {
            plugin.getLogger().warning("Errore salvando " + QUEUE_FILE + ": " + writeError.getMessage());
        }
    }

    /** One queued action execution, carrying everything an action needs to run. */
    public static final class Job {
        private final String actionCode;
        private final Integer quantity;
        private final Integer power;
        private final String donorName;
        private final String commandText;
        private final String customLabel;
        /**
         * Set at construction, including jobs rebuilt by fromJson.
         */
        private final long queuedAtMs = System.currentTimeMillis();
        /**
         * 0 means due at once.
         */
        private long nextAttemptMs;
        private long lastLogMs;
        private String lastReason;

        Job(String actionCode, Integer quantity, Integer power, String donorName, String commandText, String customLabel) {
            this.actionCode = actionCode;
            this.quantity = quantity;
            this.power = power;
            this.donorName = donorName;
            this.commandText = commandText;
            this.customLabel = customLabel;
        }

        public String actionCode() { return actionCode; }
        public Integer quantity() { return quantity; }
        public String donorName() { return donorName; }
        public String customLabel() { return customLabel; }

        String describe() {
            return (commandText == null || commandText.isBlank()) ? actionCode : actionCode + " " + commandText.trim();
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("action_code", actionCode);
            // These JSON key names must match fromJson; renaming either side loses saved jobs.
            json.addProperty("exec_cantidad", quantity);
            json.addProperty("exec_potencia", power);
            json.addProperty("donor_name", donorName);
            json.addProperty("command_text", commandText);
            json.addProperty("custom_label", customLabel);
            return json;
        }

        static Job fromJson(JsonObject json) {
            String actionCode = string(json, "action_code");
            if (actionCode == null || actionCode.isBlank()) return null;
            return new Job(actionCode, integer(json, "exec_cantidad"), integer(json, "exec_potencia"),
                    string(json, "donor_name"), string(json, "command_text"), string(json, "custom_label"));
        }

        private static String string(JsonObject json, String key) {
            JsonElement element = json.get(key);
            return (element == null || element.isJsonNull() || !element.isJsonPrimitive()) ? null : element.getAsString();
        }

        /**
         * Accepts numbers or numeric strings; decimals round, e.g. 2.5 gives 3. Anything
         * unparsable gives null, which later becomes the default.
         */
        private static Integer integer(JsonObject json, String key) {
            JsonElement element = json.get(key);
            if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) return null;
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            try {
                return primitive.isNumber()
                        ? (int) Math.round(primitive.getAsDouble())
                        : Integer.parseInt(primitive.getAsString().trim());
            } catch (NumberFormatException notNumeric) {
                return null;
            }
        }
    }
}
