// Stand-in for the desktop app on the same PC (GET /minecraft/poll) and for the plugin's version
// registry (GET /api/minecraft/version, plus the jar it points at), on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class AppStandIn {
    private final HttpServer http;
    private final List<JsonElement> triggers = new ArrayList<>();
    private volatile int status = 200;

    /**
     * Listens on 127.0.0.1:{@code port} (0 picks a free port). The registry announces {@code version} and
     * serves {@code jar} at /download/ + its file name; with a null version the registry path answers 404.
     */
    public AppStandIn(int port, String version, File jar) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/minecraft/poll", exchange -> {
            if (status != 200) {
                send(exchange, status, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonArray list = new JsonArray();
            synchronized (triggers) {
                triggers.forEach(list::add);
                triggers.clear();
            }
            JsonObject body = new JsonObject();
            body.add("triggers", list);
            send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/api/minecraft/version", exchange -> {
            if (version == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            JsonObject latest = new JsonObject();
            latest.addProperty("version", version);
            latest.addProperty("url", "http://127.0.0.1:" + port() + "/download/" + jar.getName());
            JsonObject body = new JsonObject();
            body.add("braririo_vanilla_app", latest);
            send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/download/", exchange -> send(exchange, 200, Files.readAllBytes(jar.toPath())));
        http.start();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** Hands in one trigger, a JSON value, given out once at the next poll. */
    public void trigger(String json) {
        JsonElement trigger = JsonParser.parseString(json);
        synchronized (triggers) {
            triggers.add(trigger);
        }
    }

    /** Triggers handed in and not yet given out. */
    public int pending() {
        synchronized (triggers) {
            return triggers.size();
        }
    }

    /** The HTTP status the poll answers: 200, or e.g. 401 (not logged in) or 503 (maintenance). */
    public void status(int code) { status = code; }

    /** Stopping gives the "app closed" state. */
    public void stop() { http.stop(0); }

    /**
     * Arguments: [port (default 9510)] [version to announce] [jar to serve]. Standard input: one JSON trigger a
     * line, or "status 200|401|503", or "stop".
     */
    public static void main(String[] args) throws IOException {
        AppStandIn app = new AppStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9510,
                args.length > 1 ? args[1] : null, args.length > 2 ? new File(args[2]) : null);
        System.out.println("App stand-in on 127.0.0.1:" + app.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (line.startsWith("status ")) app.status(Integer.parseInt(line.substring(7).trim()));
                else if (!line.isBlank()) app.trigger(line);
                System.out.println("ok");
            } catch (RuntimeException error) {
                System.out.println("not understood: " + error.getMessage());
            }
        }
        app.stop();
    }
}
