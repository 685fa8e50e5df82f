package com.braririo.vanilla.bridge;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.time.Instant;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Canale verso l'app desktop BrariRio su {@code 127.0.0.1}.
 *
 * <p>Lo stato del collegamento e' esplicito: solo quando lo stato CAMBIA viene prodotto un messaggio,
 * una volta sola, nel log e in chat agli admin online.
 */
public final class AppLink {

    /** Porta predefinita del canale dell'app BrariRio. */
    public static final int DEFAULT_PORT = 9510;

    /**
     * UNKNOWN is only the starting value; send never moves back to it.
     */
    public enum State {
        UNKNOWN,
        /** Ultima chiamata ok: l'app risponde e l'accesso e' valido. */
        CONNECTED,
        /** Nessuno in ascolto sulla porta: l'app BrariRio e' chiusa. */
        APP_CLOSED,
        /** L'app risponde ma l'utente non ha fatto l'accesso. */
        NOT_LOGGED_IN,
        /** L'app dice che BrariRio e' in manutenzione. */
        MAINTENANCE,
        /** Qualunque altro errore (timeout, risposta inattesa). */
        ERROR,
    }

    private final JavaPlugin plugin;
    private final String pluginName;
    private final String baseUrl;
    private final HttpClient http;

    /**
     * These fields are written by whichever thread calls get or post and are read through the
     * getters without locking.
     */
    private volatile State state = State.UNKNOWN;
    private volatile Instant lastContact;

    public AppLink(JavaPlugin plugin, String pluginName, int port) {
        this.plugin = plugin;
        this.pluginName = pluginName;
        this.baseUrl = "http://127.0.0.1:" + port;
        // The short connect timeout makes a closed app fail fast with ConnectException. A slow
        // reply can still take up to the 60 s request timeout.
        this.http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();
    }

    public State state() { return state; }

    public Instant lastContact() { return lastContact; }

    // ---- chiamate ----

    /** GET al percorso indicato. {@code null} se l'app non e' raggiungibile o non ha risposto 200. */
    public String get(String path) {
        return send(HttpRequest.newBuilder(URI.create(baseUrl + path)).GET());
    }

    /** POST (senza corpo) al percorso indicato. {@code null} se l'app non e' raggiungibile o non ha risposto 200. */
    public String post(String path) {
        return send(HttpRequest.newBuilder(URI.create(baseUrl + path))
                .POST(HttpRequest.BodyPublishers.noBody()));
    }

    private String send(HttpRequest.Builder builder) {
        try {
            HttpRequest request = builder
                    .header("X-BrariRio-Plugin", pluginName)
                    .header("X-BrariRio-Version", plugin.getPluginMeta().getVersion())
                    .timeout(Duration.ofSeconds(60))
                    .build();
            // This call blocks the calling thread until a reply arrives or the timeout expires.
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            int code = response.statusCode();
            if (code == 200) {
                // lastContact moves only on a 200 response, so it records the last successful
                // exchange.
                lastContact = Instant.now();
                change(State.CONNECTED, null);
                return response.body();
            } else if (code == 401) {
                change(State.NOT_LOGGED_IN, null);
            } else if (code == 503) {
                change(State.MAINTENANCE, null);
            } else {
                change(State.ERROR, "HTTP " + code);
            }
            // Every non-200 code returns null after recording its state, so callers see only the
            // body or null.
            return null;
        } catch (ConnectException e) {
            change(State.APP_CLOSED, null);
            return null;
        } catch (HttpTimeoutException e) {
            change(State.ERROR, "l'app non ha risposto in tempo");
            return null;
        } catch (Exception e) {
            // java.net.http impacchetta ConnectException dentro altre eccezioni.
            if (e.getCause() instanceof ConnectException) {
                change(State.APP_CLOSED, null);
            } else {
                // The detail is the exception's simple class name, followed by ": message" only
                // when a message exists.
                change(State.ERROR, e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage()));
            }
            return null;
        }
    }

    // ---- cambi di stato ----

    private void change(State next, String detail) {
        State prev = state;
        // Repeating the same outcome is silent. A second ERROR with a different detail is not
        // logged either.
        if (prev == next) {
            return;
        }
        state = next;
        String text = switch (next) {
            case CONNECTED -> "collegato all'app BrariRio: i regali della diretta arrivano qui.";
            case APP_CLOSED -> "l'app BrariRio non e' aperta su questo PC: aprila e accedi, il plugin si ricollega da solo.";
            case NOT_LOGGED_IN -> "l'app BrariRio e' aperta ma senza accesso: entra con il tuo account.";
            case MAINTENANCE -> "BrariRio e' in manutenzione: le azioni riprendono appena finisce.";
            case ERROR -> "problema nel collegamento con l'app BrariRio (" + detail + "), riprovo da solo.";
            // Only UNKNOWN reaches this branch, and its empty text produces no log or chat.
            default -> "";
        };
        if (text.isEmpty()) {
            return;
        }
        if (next == State.CONNECTED) {
            plugin.getLogger().info(text);
        } else {
            plugin.getLogger().warning(text);
        }
        // Dal primo stato UNKNOWN gli admin in chat vengono avvisati solo del collegamento riuscito;
        // gli altri esiti iniziali restano nel log.
        if (prev == State.UNKNOWN && next != State.CONNECTED) {
            return;
        }
        Component message = Component.text("BrariRio: " + text,
                next == State.CONNECTED ? NamedTextColor.GREEN : NamedTextColor.YELLOW);
        // change can run on the HTTP-calling thread, so the player loop is handed to the main
        // thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission("braririo.admin")) {
                    player.sendMessage(message);
                }
            }
        });
    }
}
