/*
 * Checks that locks, trust, hologram text and the autolock preference are saved on a timer and
 * read back by a new start.
 */
package fr.evvera.plugin.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockStorageTest {

    @TempDir
    Path dir;

    /**
     * Builds the offline-mode player UUID from "OfflinePlayer:" plus the name, to match the owner
     * and trusted entries in the file.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void locksAreWrittenEveryIntervalAndReadBackWithPreferencesByANewStart() throws Exception {
        // A one-second save interval lets a short tick run trigger a save.
        TestServer server = new TestServer(dir, "storage-save-interval-seconds: 1");
        server.run("join alice", "join bob", "join carol");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        server.run("use alice 0 64 0 sneak", "click alice 6", "click alice 22", "chat alice bob");
        server.run("use alice 0 64 0 sneak", "click alice 2", "click alice 3", "chat alice Butin");
        server.run("cmd alice evvera autolock on");
        // Before the interval has passed, locks.yml holds no lock yet.
        assertFalse(server.read("locks.yml").contains("owner"));

        // 20 ticks make one second at the server's 20 ticks per second, enough for one save.
        server.run("tick 20");
        String saved = server.read("locks.yml");
        assertTrue(saved.contains(uuid("alice")) && saved.contains(uuid("bob")) && saved.contains("Butin"), saved);
        server.stop();

        TestServer restarted = new TestServer(dir);
        restarted.run("join alice", "join bob", "join carol");
        assertTrue(restarted.run("use bob 0 64 0").contains("[bob] opens \"CHEST\""));
        assertTrue(restarted.run("use carol 0 64 0").contains("[carol] Ce conteneur est verrouillé par alice."));
        assertTrue(restarted.run("use alice 0 64 0 sneak", "click alice 2").contains("| Texte : Butin |"));
        // The autolock preference also survived the restart, since the new barrel is locked on
        // placement.
        assertTrue(restarted.run("place alice BARREL 3 64 0").contains("[alice] Conteneur verrouillé."));
        restarted.stop();
    }
}
