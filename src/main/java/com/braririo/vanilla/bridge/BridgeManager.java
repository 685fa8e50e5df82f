/*
 * Links the server to the local app. Enabling it wires a registry callback so that each executed
 * action shows a donation title, registers the join listener and the optional status-line
 * listener, and starts the optional action-bar branding. It then launches an async update check
 * and an async poll timer. Each poll fetches a JSON list of triggers through AppLink, reads each
 * one with lenient JSON helpers and hands it to the registry. The update check compares the
 * published version with the running one, writes the new jar into the update folder, then alerts
 * admins through chat, a join message and a repeating title. disable cancels the three scheduled
 * tasks.
 */
package com.braririo.vanilla.bridge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.braririo.vanilla.actions.ActionRegistry;
import com.braririo.vanilla.actions.VanillaAction;
import com.braririo.vanilla.config.ConfigManager;
import com.braririo.vanilla.util.ServerVersion;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Parla con l'app BrariRio sullo stesso PC: chiede periodicamente le azioni da eseguire, mostra i
 * titoli dei regali e il branding, e controlla gli aggiornamenti del plugin.
 */
public final class BridgeManager implements Listener {

    /** Chiave di version-check con cui BrariRio identifica questo plugin. */
    private static final String UPDATE_COMPONENT = "braririo_vanilla_app";

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final ActionRegistry registry;
    private final File pluginFile;

    /**
     * Both stay null until enable() runs; the poll and the update check read them from async
     * tasks, so enable must assign them first.
     */
    private HttpClient httpClient;
    private AppLink app;
    private BukkitTask pollTask;
    private BukkitTask brandingTask;

    /** Evita due poll sovrapposti se l'app tarda a rispondere. */
    private final AtomicBoolean polling = new AtomicBoolean(false);

    public BridgeManager(JavaPlugin plugin, ConfigManager config, ActionRegistry registry, File pluginFile) {
        this.plugin = plugin;
        this.config = config;
        this.registry = registry;
        this.pluginFile = pluginFile;
    }

    public void enable() {
        // Used only for the update check and the jar download; calls to the app go through AppLink
        // and its own client.
        httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        app = new AppLink(plugin, "vanilla", config.appPort());

        // A trigger without a quantity is shown as 1, so an action labelled "Storm" with no
        // quantity gives "+1 Storm".
        registry.setOnExecuted(trigger -> showDonationTitle(trigger.actionCode(),
                trigger.quantity() == null ? 1 : trigger.quantity(), trigger.donorName(),
                trigger.customLabel()));

        // Needed so onPlayerJoin receives events and can deliver a pending update notice.
        Bukkit.getPluginManager().registerEvents(this, plugin);

        if (config.brandingMotd()) {
            Bukkit.getPluginManager().registerEvents(
                    new MotdListener(ServerVersion.current()), plugin);
        }
        if (config.brandingActionBar()) {
            startBrandingActionBar();
        }

        // Runs after httpClient is assigned, because the async task it schedules uses that client.
        checkForUpdate();
        startPolling();
    }

    /**
     * Each task is nulled after it is cancelled, so a second call does nothing.
     */
    public void disable() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (brandingTask != null) {
            brandingTask.cancel();
            brandingTask = null;
        }
        if (updateTitleTask != null) {
            updateTitleTask.cancel();
            updateTitleTask = null;
        }
    }

    // ---- Ricezione azioni ----

    private void startPolling() {
        // Cancelling an existing timer first keeps two poll timers from running at once if this is
        // called again.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        long seconds = config.bridgePollIntervalSeconds();
        // The first poll comes after 20 ticks (one second), then one every seconds × 20 ticks, so
        // 5 s gives 100 ticks. It runs asynchronously because AppLink blocks for up to its request
        // timeout.
        pollTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::pollOnce, 20L, seconds * 20L);
        plugin.getLogger().info("Bridge BrariRio avviato: chiedo le azioni all'app BrariRio ogni " + seconds + "s.");
    }

    /**
     * Una domanda all'app: "ci sono nuove azioni da eseguire?". Se l'app e' chiusa la domanda cade nel
     * vuoto senza strepiti (stato APP_CLOSED).
     */
    private void pollOnce() {
        // If the previous poll is still waiting on a slow app, this tick is skipped rather than
        // queued.
        if (!polling.compareAndSet(false, true)) {
            return;
        }
        try {
            String body = app.get("/minecraft/poll");
            // A null body means AppLink has already recorded the failure as a state change and
            // handled its messages, so nothing more is logged here.
            if (body == null) {
                return;
            }
            JsonObject root = parseObject(body);
            JsonElement list = root == null ? null : root.get("triggers");
            // A body that is not a JSON object, or one without a "triggers" array, is logged in
            // truncated form and ignored.
            if (list == null || !list.isJsonArray()) {
                plugin.getLogger().warning("Risposta del poll BrariRio senza elenco di azioni: " + abbreviate(body));
                return;
            }
            for (JsonElement element : list.getAsJsonArray()) {
                // Each element has its own try block, so one broken trigger is logged and the rest
                // of the batch still runs.
                try {
                    handleTrigger(element);
                } catch (Exception e) {
                    plugin.getLogger()
                            .warning("Azione BrariRio non leggibile, salto solo questa: " + e + " -> " + abbreviate(String.valueOf(element)));
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Errore durante il polling BrariRio: " + e.getMessage());
        } finally {
            // The finally block clears the flag even after an early return or an exception;
            // without it every later poll would be skipped.
            polling.set(false);
        }
    }

    /**
     * Runs on the async poll thread, so registry.dispatch is called from that thread too.
     */
    private void handleTrigger(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            plugin.getLogger().warning("Azione BrariRio non valida (non e' un oggetto): " + abbreviate(String.valueOf(element)));
            return;
        }
        JsonObject trigger = element.getAsJsonObject();

        String actionCode = stringField(trigger, "action_code");
        // A missing, non-string or blank action_code drops only this trigger.
        if (actionCode == null || actionCode.isBlank()) {
            plugin.getLogger().warning("Azione BrariRio senza action_code: " + abbreviate(trigger.toString()));
            return;
        }

        // Quantity and power are null when absent or unreadable, and go to dispatch as null.
        Integer quantity = intField(trigger, "exec_cantidad");
        Integer power = intField(trigger, "exec_potencia");
        String customLabel = stringField(trigger, "custom_label");
        String donorName = stringField(trigger, "donor_name");
        String commandText = stringField(trigger, "command_text");

        // dispatch returns false for a code it does not know; the warning lists every registered
        // code so a mismatch is easy to spot.
        if (!registry.dispatch(actionCode, quantity, power, donorName, commandText, customLabel)) {
            plugin.getLogger()
                    .warning("Azione sconosciuta ricevuta dal sito: " + actionCode + " (registrate: " + String.join(", ", registry.codes()) + ")");
        }
    }

    /**
     * Il regalato: titolo grande giallo con l'azione e piccolo rosso col donatore, dopo ogni azione.
     * Non parte se il titolo e' disattivato o manca il donatore: senza qualcuno da ringraziare non c'e'
     * nulla da mostrare.
     */
    private void showDonationTitle(String actionCode, int quantity, String donorName, String customLabel) {
        // Skipped when titles are turned off in config or the trigger has no donor name.
        if (!config.showDonationTitle() || donorName == null || donorName.isBlank()) {
            return;
        }
        VanillaAction action = registry.find(actionCode);
        // L'azione scrive gia' il proprio testo sullo schermo: niente titolo sovrapposto.
        if (action != null && action.ownsScreenText()) {
            return;
        }
        // Etichetta personalizzata se presente; altrimenti lo standard "+N Azione".
        String mainLine = customLabel != null && !customLabel.isBlank()
                ? customLabel
                : "+" + quantity + " " + (action != null ? action.label() : actionCode);
        // The grey-free layout is yellow main line and red donor line; with quantity 3 and label
        // "Storm" the main line reads "+3 Storm", and an unknown code shows the raw code instead
        // of a label.
        Title title = Title.title(
                Component.text(mainLine, NamedTextColor.YELLOW),
                Component.text(donorName, NamedTextColor.RED),
                DONATION_TITLE_TIMES);
        // Titles are sent from a main-thread task, whatever thread triggered the callback.
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.showTitle(title);
            }
        });
    }

    /** Tempi del titolo regalato: qualche decimo per entrare, piu' di un secondo sullo schermo, uscita lesta. */
    private static final Title.Times DONATION_TITLE_TIMES =
            Title.Times.times(Duration.ofMillis(100), Duration.ofMillis(1600), Duration.ofMillis(300));

    /** "POWERED BY BRARIRIO" in viola grassetto, sulla barra sopra la hotbar. */
    private void startBrandingActionBar() {
        Component brand = GradientText.build("ᴘᴏᴡᴇʀᴇᴅ ʙʏ ᴛɪᴋꜰᴏʀɢᴇ");
        // Runs on the main thread every 20 ticks after a 1-second delay, so one call equals one
        // second.
        brandingTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            /** Secondi trascorsi: il messaggio si mostra nei primi secondi di ogni ciclo. */
            private int second;

            @Override
            public void run() {
                // A message is shown only when second % 30 is below 4. Seconds 0–3 of each
                // 30-second cycle send it, and 4–29 do nothing. For example, second 31 sends, and
                // second 34 does not.
                if ((second++ % BRANDING_CYCLE_SECONDS) >= BRANDING_VISIBLE_SECONDS) {
                    return;
                }
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.sendActionBar(brand);
                }
            }
        }, 20L, 20L);
    }

    /**
     * The visible window must not exceed the cycle length, or the message would be sent every
     * second.
     */
    private static final int BRANDING_CYCLE_SECONDS = 30;
    private static final int BRANDING_VISIBLE_SECONDS = 4;

    // ---- Aggiornamenti del plugin ----

    private BukkitTask updateTitleTask;

    /** Avviso di aggiornamento di questa sessione: va mandato in chat agli admin che entrano. */
    private volatile Component pendingUpdateNotice;

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The volatile field is read once, so the null check and the send use the same value; the
        // async update task writes it.
        Component notice = pendingUpdateNotice;
        if (notice != null && event.getPlayer().hasPermission("braririo.admin")) {
            event.getPlayer().sendMessage(notice);
        }
    }

    /**
     * L'avviso di aggiornamento: messaggio giallo in chat agli admin e titolo grande "UPDATE!" che
     * lampeggia finche' non si riavvia.
     */
    private void announceUpdateInChat(String currentVersion, String latestVersion) {
        Component message = Component.text("Nuova versione di BrariRio Vanilla disponibile: " + currentVersion +
                        " -> " + latestVersion + ". La sto scaricando automaticamente: riavvia il server quando \u00e8 pronta per applicarla.",
                        NamedTextColor.YELLOW);
        // The notice is stored before the main-thread task is scheduled, so admins who join later
        // still get it through onPlayerJoin.
        pendingUpdateNotice = message;
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission("braririo.admin")) {
                    player.sendMessage(message);
                }
            }
            // Started inside the main-thread task, so the check-then-assign in
            // startUpdateTitleLoop is only ever run on that thread.
            startUpdateTitleLoop();
        });
    }

    /** "UPDATE!" che si richiama ogni 3 secondi: rimane come promemoria. */
    private static final Title UPDATE_TITLE = Title.title(
            Component.text("UPDATE!", NamedTextColor.GOLD, TextDecoration.BOLD),
            Component.text("riavvia il server per applicarlo", NamedTextColor.YELLOW),
            Title.Times.times(Duration.ZERO, Duration.ofSeconds(6), Duration.ofSeconds(1)));

    private void startUpdateTitleLoop() {
        // The guard keeps a repeated announcement from starting a second title timer.
        if (updateTitleTask != null) {
            return;
        }
        // The title is resent every 60 ticks (3 s) and stays for 6 s, so each resend arrives
        // before the previous one fades and "UPDATE!" stays on screen until the task is cancelled.
        updateTitleTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission("braririo.admin")) {
                    player.showTitle(UPDATE_TITLE);
                }
            }
        }, 0L, 60L);
    }

    /**
     * Controlla la versione pubblicata e, se e' diversa da quella in uso, scarica il jar nuovo in
     * {@code plugins/update/}: Bukkit lo sostituisce al prossimo riavvio.
     */
    private void checkForUpdate() {
        // The current version is read on the calling thread before the async task starts.
        String current = plugin.getPluginMeta().getVersion();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(config.updateCheckUrl()))
                        .GET().timeout(Duration.ofSeconds(10)).build();
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    plugin.getLogger().warning("Controllo aggiornamenti fallito (HTTP " + response.statusCode() + ").");
                    return;
                }
                JsonObject root = parseObject(response.body());
                // Only the entry under UPDATE_COMPONENT is used; if it is missing, is not an
                // object, or lacks version or url, the check stops with a warning.
                JsonElement own = root == null ? null : root.get(UPDATE_COMPONENT);
                JsonObject latest = own == null || !own.isJsonObject() ? null : own.getAsJsonObject();
                String latestVersion = latest == null ? null : stringField(latest, "version");
                String url = latest == null ? null : stringField(latest, "url");
                if (latestVersion == null || url == null) {
                    plugin.getLogger().warning("Risposta del server aggiornamenti incompleta.");
                    return;
                }
                // Plain string equality: any different version string, whether newer or older,
                // leads to a download.
                if (latestVersion.equals(current)) {
                    return;
                }
                plugin.getLogger().warning("Nuova versione disponibile (" + current + " -> " + latestVersion +
                        "): la scarico, si applica al prossimo riavvio.");
                // Admins are alerted only when the jar was actually written.
                if (stageUpdate(url)) announceUpdateInChat(current, latestVersion);
            } catch (Exception e) {
                plugin.getLogger().warning("Errore durante il controllo aggiornamenti: " + e.getMessage());
            }
        });
    }

    /**
     * Returns true only after the downloaded bytes are on disk; HTTP errors, a folder that cannot
     * be created and exceptions all return false after a warning.
     */
    private boolean stageUpdate(String url) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .GET().timeout(Duration.ofSeconds(30)).build();
            HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() != 200) {
                plugin.getLogger().warning("Download dell'aggiornamento fallito (HTTP " + response.statusCode() + ").");
                return false;
            }
            // The parent of the plugin's data folder is the plugins folder, so the target is
            // plugins/update.
            File updateDir = new File(plugin.getDataFolder().getParentFile(), "update");
            if (!updateDir.exists() && !updateDir.mkdirs()) {
                plugin.getLogger().warning("Impossibile creare la cartella plugins/update per l'aggiornamento.");
                return false;
            }
            // The jar keeps the running file's name, which is how Bukkit matches it for
            // replacement at the next restart.
            File target = new File(updateDir, pluginFile.getName());
            // Files.write with no options creates the file or overwrites an existing one, so a
            // repeated download replaces an earlier staged jar.
            Files.write(target.toPath(), response.body());
            plugin.getLogger().info("Aggiornamento scaricato in " + target + ": si applichera' al prossimo riavvio del server.");
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Errore durante il download automatico dell'aggiornamento: " + e.getMessage());
            return false;
        }
    }

    // ---- Helper JSON difensivi: il sito evolve, un campo mancante non deve far esplodere nulla ----

    private static JsonObject parseObject(String body) {
        if (body == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            // Syntax errors (a RuntimeException from Gson) and valid JSON that is not an object,
            // such as an array, both return null.
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stringField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Objects and arrays return null; numbers and booleans come back as text, so 5 becomes
        // "5".
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }

    private static Integer intField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        try {
            // Tollera quantita' sia numeriche sia stringa ("3"), e valori non interi ("3.0" -> 3).
            double d = primitive.isNumber() ? primitive.getAsDouble() : Double.parseDouble(primitive.getAsString().trim());
            // Double.parseDouble accepts "NaN" and "Infinity", so both are rejected here.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            // Math.round returns a long, which is clamped to the int range. For example, "2.5"
            // becomes 3 and 1e12 becomes Integer.MAX_VALUE. A boolean fails parseDouble and
            // returns null through the catch.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(d)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String abbreviate(String s) {
        if (s == null) {
            return "null";
        }
        // Keeps the first 300 characters and adds "...", so a log line stays short however large
        // the body is.
        return s.length() <= 300 ? s : s.substring(0, 300) + "...";
    }
}
