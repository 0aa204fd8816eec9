/*
 * Checks that the daily cleanup removes locks of owners absent longer than the configured number
 * of days, and keeps locks whose owner was never seen on this server.
 */
package fr.evvera.plugin.tasks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrphanCleanupTaskTest {

    @TempDir
    Path dir;

    @Test
    void aDayOfTicksRemovesLocksOfOwnersGoneTooLongButNotOfUnseenOnes() throws Exception {
        Files.createDirectories(dir.resolve("plugins/EvveRa"));
        Files.writeString(dir.resolve("plugins/EvveRa/locks.yml"),
                "locks:\n  world;9;64;9:\n    owner: " + UUID.randomUUID() + "\n    locked-at: 1\n");
        // Zero days means any absence is already too long.
        TestServer server = new TestServer(dir, "orphan-cleanup-days: 0");
        server.run("join alice", "join bob");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        server.run("quit alice");
        // Lets some time pass after the quit, so alice's absence is longer than zero.
        Thread.sleep(20);

        server.run("tick 1000");
        // 1000 ticks are not enough for the cleanup to run, so the lock still holds.
        assertTrue(server.run("use bob 0 64 0").contains("[bob] Ce conteneur est verrouillé par alice."));
        // 20 * 60 * 60 * 24 = 1,728,000 ticks, one day at 20 ticks per second, which lets the
        // cleanup run.
        server.run("tick " + 20 * 60 * 60 * 24);
        assertTrue(server.run("use bob 0 64 0").contains("[bob] opens \"CHEST\""));
        server.stop();
        String saved = server.read("locks.yml");
        // The saved file keeps the never-seen owner's lock and drops alice's.
        assertTrue(saved.contains("world;9;64;9") && !saved.contains("world;0;64;0"), saved);
    }
}
