/*
 * Tests the plug-in's update check against a local HTTP server whose /versions answer puts the
 * `latest` version first and counts each request in `requests`. Each test starts a TestServer in
 * the temporary directory with the given config lines and drives it with host verbs. The result is
 * read from the slot 8 line of a chest's management menu. The first test covers an update notice,
 * a refresh after the interval and a failed check; the second covers a checker that is never
 * enabled.
 */
package fr.evvera.plugin.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.evvera.plugin.TestServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {

    private final AtomicReference<String> latest = new AtomicReference<>("9.9.9");
    private final AtomicInteger requests = new AtomicInteger();

    @TempDir
    Path dir;

    private HttpServer serveVersions() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back so the plug-in is
        // pointed at it.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/versions", exchange -> {
            requests.incrementAndGet();
            byte[] body = ("[{\"version_number\":\"" + latest.get() + "\"},{\"version_number\":\"0.1\"}]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    private static String url(HttpServer http) {
        return "update-check-url: http://127.0.0.1:" + http.getAddress().getPort() + "/versions";
    }

    /** Ligne "credits" du menu de gestion d'un coffre. */
    private static String credits(TestServer server) {
        // Sneaking while using the chest at 0 64 0 prints the management menu; orElseThrow fails
        // the test if no slot 8 line is shown.
        String menu = server.run("use alice 0 64 0 sneak");
        return menu.lines().filter(line -> line.startsWith("  slot 8:")).findFirst().orElseThrow();
    }

    @Test
    void creditsShowTheVersionListOfTheConfiguredAddress() throws Exception {
        HttpServer http = serveVersions();
        TestServer server = new TestServer(dir.resolve("a"), "update-checker-enabled: true", url(http),
                "update-check-interval-hours: 1");
        server.run("join alice", "place alice CHEST 0 64 0");
        String update = credits(server);
        assertTrue(update.contains("Mise à jour disponible : 9.9.9"), update);

        latest.set("1.0.0");
        // 72000 ticks at 20 ticks a second is 3600 seconds, exactly the one-hour interval, so a
        // second check must see the new version.
        server.run("tick 72000");
        String upToDate = credits(server);
        assertTrue(upToDate.contains("Vous avez la dernière version.") && !upToDate.contains("9.9.9"), upToDate);
        // One request for the first check and one after the hour; any extra request would mean the
        // interval was not kept.
        assertEquals(2, requests.get());
        server.stop();

        // With the HTTP server stopped, the offline server's check fails and the warning shows up
        // in what the join line printed.
        http.stop(0);
        // A separate directory gives this server its own config and world instead of those written
        // under "a".
        TestServer offline = new TestServer(dir.resolve("b"), "update-checker-enabled: true", url(http));
        String warned = offline.run("join alice");
        assertTrue(warned.contains("[EvveRa] WARNING: Impossible de verifier les mises a jour"), warned);
        offline.run("place alice CHEST 0 64 0");
        String neither = credits(offline);
        assertFalse(neither.contains("Mise à jour") || neither.contains("dernière version"), neither);
        offline.stop();
    }

    @Test
    void switchedOffCheckerAsksNothing() throws Exception {
        HttpServer http = serveVersions();
        // Only the URL is configured, with no update-checker-enabled line; even after 100 ticks
        // the test expects no request at all.
        TestServer server = new TestServer(dir, url(http));
        server.run("join alice", "tick 100");
        server.stop();
        http.stop(0);
        assertEquals(0, requests.get());
    }
}
