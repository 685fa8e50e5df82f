/*
 * Base for the plugin tests. Each test starts the server in a fresh temporary folder with a config
 * built from the bundled config.yml, and talks to it through AppStandIn for donations and update
 * checks. Results are checked through the server output, what each player was shown, and world
 * entities. The plugin polls the app asynchronously, so until and donate mix ticks with real
 * sleeps. stopAll shuts both down after each test.
 */
package com.braririo.vanilla;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.AppStandIn;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Starts the plugin in the stand-in server, as Paper loads it, with the app stand-in beside it. */
abstract class PluginTest {
    @TempDir
    Path dir;
    StandInServer server;
    AppStandIn app;

    /** Starts the server with the bundled config.yml, pointed at the app stand-in, plus "key: value" lines. */
    StandInServer start(String... settings) throws Exception {
        // Keeps an AppStandIn a test created before calling start, as job10 does; otherwise
        // creates one with port 0 and reads the actual port back through port().
        if (app == null) app = new AppStandIn(0, null, null);
        String local = "http://127.0.0.1:" + app.port();
        List<String> lines = new ArrayList<>(List.of("app_port: " + app.port(),
                "update_check_url: " + local + "/api/minecraft/version"));
        lines.addAll(Arrays.asList(settings));
        writeConfig(lines);
        return restart();
    }

    StandInServer restart() throws Exception {
        // Always reports 1.21.10, which the plugin accepts, and reuses dir, so the config and
        // saved queue from an earlier run are kept.
        server = StandInServer.start(dir.toFile(), "1.21.10", null);
        return server;
    }

    void writeConfig(List<String> settings) throws IOException {
        String text;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String setting : settings) {
            // The key is the text before the first colon. An existing "\nkey:" line is replaced up
            // to its end, since .* does not cross a newline, and keys not yet in the file are
            // appended. For example, "app_port: 1234" replaces the bundled app_port line.
            String key = setting.substring(0, setting.indexOf(':'));
            text = text.contains("\n" + key + ":") ? text.replaceAll("\n" + key + ":.*", "\n" + setting) : text + setting + "\n";
        }
        Files.createDirectories(dataFolder());
        Files.writeString(dataFolder().resolve("config.yml"), text);
    }

    Path dataFolder() { return dir.resolve("plugins/BrariRioVanilla"); }

    Player join(String name) { return server.join(name); }

    /** Starts with the app stand-in and Steve online (the first player, so op). */
    Player startWithSteve(String... settings) throws Exception {
        start(settings);
        return join("Steve");
    }

    void console(String line) { server.console(line); }

    void tick(int ticks) { server.tick(ticks); }

    /** Ticks the server until the condition holds (async polls need real time too). */
    void until(BooleanSupplier condition) {
        // Runs up to 2000 rounds of one tick plus a 5 ms sleep, about 10 seconds of waiting plus
        // tick time, before failing with the full server output.
        for (int i = 0; i < 2000; i++) {
            if (condition.getAsBoolean()) return;
            server.tick(1);
            pause(5);
        }
        fail("Condition not reached; output:\n" + String.join("\n", server.output()));
    }

    boolean logged(String text) { return server.output().stream().anyMatch(line -> line.contains(text)); }

    void untilLogged(String text) { until(() -> logged(text)); }

    boolean shown(String player, String text) { return server.shown(player).stream().anyMatch(line -> line.contains(text)); }

    void assertShown(String player, String text) {
        assertTrue(shown(player, text), () -> text + " not in " + server.shown(player));
    }

    void assertLogged(String text) { assertTrue(logged(text), () -> text + " not in\n" + String.join("\n", server.output())); }

    <T extends Entity> List<T> entities(Class<T> type) {
        return server.world().getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Hands a donation to the app, waits for the plugin's poll to take it, then runs the queue a while. */
    void donate(String json) {
        app.trigger(json);
        // pending() reaching 0 means the plugin's poll took the donation; the 200 ms pause gives
        // the handoff time, and the 2 ticks let the queue run it.
        until(() -> app.pending() == 0);
        pause(200);
        tick(2);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    String file(String name) throws IOException { return Files.readString(dataFolder().resolve(name)); }

    File folder() { return dir.toFile(); }

    @AfterEach
    void stopAll() {
        // The stop is skipped when the plugin is already disabled, as after a refused start.
        if (server != null && server.plugin().isEnabled()) server.stop();
        if (app != null) app.stop();
    }
}
