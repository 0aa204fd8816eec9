/*
 * End-to-end tests of plugin start and stop and of the /evvera commands. Each test starts a
 * TestServer in its own temporary folder, drives it with text lines such as "join", "place" or
 * "cmd", and checks the printed output and the files under plugins/EvveRa. Locks are held in
 * memory and written to locks.yml on stop. Placement is checked with autolock on and off, and also
 * while another listener cancels the place event.
 */
package fr.evvera.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EvveRaPluginTest {

    /**
     * JUnit gives each test a new empty folder, so config, locks and preferences never carry over
     * between tests.
     */
    @TempDir
    Path dir;

    @Test
    void enableLoadsAndStartsEverythingAndStopSaves() throws Exception {
        TestServer server = new TestServer(dir);
        String start = server.startOutput;
        assertTrue(start.contains("[EvveRa] EvveRa active (langue : fr)"), start);
        assertTrue(start.contains("FastStats (stand-in): metrics started"), start);
        for (String file : new String[] {"config.yml", "locks.yml", "player-prefs.yml"}) {
            assertTrue(Files.exists(dir.resolve("plugins/EvveRa").resolve(file)), file);
        }
        // TestServer writes only "enabled: false" before start, so finding serverUuid shows that
        // the start added its own entry while keeping metrics disabled.
        String bStats = Files.readString(dir.resolve("plugins/bStats/config.yml"));
        assertTrue(bStats.contains("serverUuid") && bStats.contains("enabled: false"), bStats);

        server.run("join alice");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        // Locking a chest does not write locks.yml at once; the lock only reaches the file on the
        // save checked below.
        assertFalse(server.read("locks.yml").contains("owner"));
        String stop = server.stop();
        assertTrue(stop.contains("FastStats (stand-in): metrics stopped"), stop);
        // Stopping saves the lock under its "world;x;y;z" key.
        assertTrue(server.read("locks.yml").contains("world;0;64;0"));
    }

    @Test
    void autolockDecidesWhatPlacingAContainerDoes() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice", "join bob");
        assertTrue(server.run("cmd alice evvera autolock on").contains("[alice] Verrouillage automatique activé."));
        String placed = server.run("place alice CHEST 0 64 0");
        // With autolock on, placing locks the chest and says so before the host reports the
        // placement.
        assertTrue(placed.contains("[alice] Conteneur verrouillé.\nplaced CHEST at 0 64 0"), placed);
        assertTrue(server.run("use bob 0 64 0").contains("[bob] Ce conteneur est verrouillé par alice."));

        assertTrue(server.run("cmd alice evvera autolock off").contains("[alice] Verrouillage automatique désactivé."));
        // With autolock off, the chest stays free and the owner only gets the hint about the
        // sneak-click menu.
        assertTrue(server.run("place alice BARREL 3 64 0").contains("[alice] Astuce : accroupi + clic droit"));
        assertTrue(server.run("use bob 3 64 0").contains("[bob] opens \"BARREL\""));
        // Only "on" and "off" are accepted; any other word prints the usage line.
        assertTrue(server.run("cmd alice evvera autolock oui").contains("[alice] Usage : /evvera autolock <on|off>"));

        // From here every BlockPlaceEvent is cancelled by a second listener, as a region
        // protection plugin would do.
        server.cancelByAnotherPlugin(BlockPlaceEvent.class);
        assertTrue(server.run("cmd alice evvera autolock on", "place alice CHEST 5 64 0").contains("not placed CHEST at 5 64 0"));
        server.stop();
        // A placement that was cancelled must not leave a lock behind, even with autolock on.
        assertFalse(server.read("locks.yml").contains("world;5;64;0"));
    }

    @Test
    void setlangIsForAdminsTakesSupportedCodesAndIsSaved() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join admin op", "join bob");
        assertTrue(server.run("cmd bob evvera setlang en").contains("[bob] Vous n'avez pas la permission"));
        assertTrue(server.run("cmd admin evvera setlang xx").contains("[admin] Langue non prise en charge : xx"));
        // The uppercase "EN" is accepted and saved as "en", so the code match ignores case.
        assertTrue(server.run("cmd admin evvera setlang EN").contains("[admin] Language changed."));
        assertTrue(server.read("config.yml").contains("language: en"));
        server.stop();
    }

    @Test
    void anyOtherEvveraLineShowsTheUsage() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice");
        // A bare /evvera gets the full usage line listing both subcommands.
        assertTrue(server.run("cmd alice evvera").contains("[alice] Usage : /evvera setlang <code> | /evvera autolock <on|off>"));
        server.stop();
    }
}
