/*
 * Checks the inventory-open guard by opening a locked double chest's inventory directly, without
 * the use action, from both halves before and after bob is trusted.
 */
package fr.evvera.plugin.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainerOpenGuardListenerTest {

    /**
     * assertEquals with the exact line shows that bob gets only the refusal and that no inventory
     * opens.
     */
    private static final String REFUSED = "[bob] Ce conteneur est verrouillé par alice.\n";

    @TempDir
    Path dir;

    @Test
    void lockedInventoryOpenedAnyWayOpensOnlyForTrustedPlayers() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice", "join bob", "place alice CHEST 1 64 0");
        server.placeLocked("alice", "CHEST", 0, 64, 0);

        assertEquals(REFUSED, server.open("bob", 0, 64, 0));
        assertEquals(REFUSED, server.open("bob", 1, 64, 0));

        server.run("use alice 0 64 0 sneak", "click alice 6", "click alice 22", "chat alice bob");
        // Once trusted, bob opens the full double chest even from the half that was never locked
        // directly.
        assertTrue(server.open("bob", 1, 64, 0).startsWith("[bob] opens \"Large CHEST\""));
        server.stop();
    }
}
