/*
 * Checks that locked containers resist breaking by strangers, explosions, pistons and hoppers
 * owned by someone else. It also checks that a break cancelled by another plugin keeps the lock.
 * Each test starts from alice's locked chest at (0, 64, 0), and the host reports each block as
 * kept, broken, pushed or moved.
 */
package fr.evvera.plugin.listeners;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.file.Path;

import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionListenersTest {

    @TempDir
    Path dir;

    /**
     * Shared setup: two players and one chest locked by alice.
     */
    private TestServer serverWithLockedChest() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice", "join bob");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        return server;
    }

    @Test
    void strangersCannotBreakALockedChestAndTheOwnerFreesBothHalves() throws Exception {
        TestServer server = serverWithLockedChest();
        // The chest at x=1 joins the locked one into a double chest.
        server.placeLocked("alice", "CHEST", 1, 64, 0);
        String refused = server.run("break bob 0 64 0");
        assertTrue(refused.contains("[bob] Ce conteneur est verrouillé par alice.\nkept CHEST at 0 64 0"), refused);

        assertTrue(server.run("break alice 0 64 0").contains("broken CHEST at 0 64 0"));
        // Breaking the locked half as the owner frees the remaining half, which then opens as a
        // single chest.
        assertTrue(server.run("use bob 1 64 0").contains("[bob] opens \"CHEST\""));

        server.run("use alice 1 64 0 sneak", "click alice 4");
        server.cancelByAnotherPlugin(BlockBreakEvent.class);
        // With break events cancelled by a second listener, the block stays in place.
        assertTrue(server.run("break alice 1 64 0").contains("kept CHEST at 1 64 0"));
        // The cancelled break must not remove the lock.
        assertTrue(server.run("use bob 1 64 0").contains("[bob] Ce conteneur est verrouillé par alice."));
        server.stop();
    }

    @Test
    void explosionsSpareLockedContainersOnly() throws Exception {
        TestServer server = serverWithLockedChest();
        server.run("place alice STONE 1 64 0", "place alice BARREL 0 64 1");
        String out = server.run("explode 0 64 0 3");
        assertTrue(out.contains("kept CHEST at 0 64 0"), out);
        // The radius-3 explosion at the chest breaks the nearby stone and the unlocked barrel but
        // keeps the locked chest.
        assertTrue(out.contains("broken STONE at 1 64 0") && out.contains("broken BARREL at 0 64 1"), out);
        server.stop();
    }

    @Test
    void pistonsCannotPushOrPullALockedBlock() throws Exception {
        TestServer server = serverWithLockedChest();
        server.run("place alice BARREL 5 64 0");
        assertTrue(server.run("push 0 64 0").contains("kept CHEST at 0 64 0"));
        assertTrue(server.run("pull 0 64 0").contains("kept CHEST at 0 64 0"));
        // An unlocked barrel moves one block, which shows the piston actions work on blocks that
        // are not protected.
        assertTrue(server.run("push 5 64 0").contains("pushed BARREL from 5 64 0 to 6 64 0"));
        server.stop();
    }

    @Test
    void hoppersTakeFromALockedChestOnlyForTheSameOwner() throws Exception {
        TestServer server = serverWithLockedChest();
        server.run("place bob HOPPER 0 63 0");
        server.placeLocked("bob", "HOPPER", 2, 63, 0);
        server.placeLocked("alice", "HOPPER", 4, 63, 0);
        // Bob's unlocked hopper cannot pull from alice's chest.
        assertTrue(server.run("move 0 64 0 0 63 0").contains("blocked"));
        // Locking the hopper is not enough when its owner is someone else.
        assertTrue(server.run("move 0 64 0 2 63 0").contains("blocked"));
        // Alice's own locked hopper may pull from her chest.
        assertTrue(server.run("move 0 64 0 4 63 0").contains("moved"));
        server.stop();
    }
}
