/*
 * Follows one chest's hologram through the menu, the per-player hologram limit, a restart and the
 * breaking of the chest, and checks that shulker boxes get no hologram icon. In the hologram
 * submenu, reached through slot 2, slot 3 asks for the text in chat and slot 5 toggles the
 * hologram. The host prints each display's spawn and removal with its position and text.
 */
package fr.evvera.plugin.hologram;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HologramManagerTest {

    /**
     * The position is block (0, 64, 0) plus the (0.5, 1.25, 0.5) offset above the block.
     */
    private static final String SHOWN = "text display spawned at 0.50 65.25 0.50: Coffre d'alice";
    private static final String REMOVED = "text display removed at 0.50 65.25 0.50: Coffre d'alice";

    @TempDir
    Path dir;

    @Test
    void hologramFollowsTheMenuTheLimitARestartAndTheBreak() throws Exception {
        // Only one hologram may be active per player.
        TestServer server = new TestServer(dir, "max-holograms-per-player: 1");
        server.run("join alice");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        server.run("use alice 0 64 0 sneak", "click alice 2");
        // Turning the hologram on before any text is set is refused.
        assertTrue(server.run("click alice 5").contains("[alice] Définissez d'abord un texte."));

        server.run("click alice 3");
        String text = server.run("chat alice Coffre d'alice");
        assertTrue(text.contains("[alice] Texte de l'hologramme enregistré."), text);
        // Saving the text while the hologram is off spawns nothing.
        assertFalse(text.contains("text display"), text);

        String on = server.run("click alice 5");
        assertTrue(on.contains(SHOWN) && on.contains("[alice] Hologramme activé."), on);
        String off = server.run("click alice 5");
        assertTrue(off.contains(REMOVED) && !off.contains("spawned"), off);
        // The third toggle leaves the chest's hologram on for the limit check and the restart.
        server.run("click alice 5");

        server.placeLocked("alice", "BARREL", 5, 64, 5);
        server.run("use alice 5 64 5 sneak", "click alice 2", "click alice 3", "chat alice Tonneau");
        String refused = server.run("click alice 5");
        assertTrue(refused.contains("[alice] Vous avez atteint la limite de 1 hologrammes actifs."), refused);
        // The barrel's hologram is refused because the chest already uses the only allowed one.
        assertFalse(refused.contains("spawned"), refused);
        server.stop();

        TestServer restarted = new TestServer(dir);
        // The display is not persistent, so its presence after a restart shows that it was rebuilt
        // from locks.yml during start.
        assertTrue(restarted.startOutput.contains(SHOWN), restarted.startOutput);
        restarted.run("join alice");
        String broken = restarted.run("break alice 0 64 0");
        // Breaking the chest also removes its floating text.
        assertTrue(broken.contains(REMOVED) && broken.contains("broken CHEST at 0 64 0"), broken);
        restarted.stop();
    }

    @Test
    void shulkerBoxesGetNoHologram() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice");
        server.placeLocked("alice", "RED_SHULKER_BOX", 0, 64, 0);
        String menu = server.run("use alice 0 64 0 sneak");
        assertTrue(menu.contains("  slot 6: PLAYER_HEAD"), menu);
        // The shulker menu keeps the trust icon but has no hologram icon in slot 2.
        assertFalse(menu.contains("  slot 2:"), menu);
        server.stop();
    }
}
