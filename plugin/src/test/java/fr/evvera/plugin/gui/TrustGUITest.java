/*
 * Tests of the trusted-players menu, reached through slot 6 of the container menu. Heads fill the
 * first 18 slots of each page, slot 18 goes to the previous page, slot 22 asks for a name in chat
 * and slot 26 goes to the next page. Clicking a head removes that player's trust. A helper starts
 * a server where alice owns a locked chest and has this menu open.
 */
package fr.evvera.plugin.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrustGUITest {

    @TempDir
    Path dir;

    /**
     * Returns with the menu already open, so the first click in each test lands on the trust page.
     */
    private TestServer serverWithTrustMenuOpen() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        server.run("use alice 0 64 0 sneak", "click alice 6");
        return server;
    }

    @Test
    void headsComeEighteenAPageAndAClickedHeadIsRemoved() throws Exception {
        TestServer server = serverWithTrustMenuOpen();
        for (int i = 0; i < 19; i++) {
            // Each answer reopens the trust menu, so the next click on slot 22 lands in it again;
            // 19 players fill one page and spill onto a second.
            server.run("join p" + i, "click alice 22", "chat alice p" + i);
        }
        String first = server.run("use alice 0 64 0 sneak", "click alice 6");
        // Page one shows heads in slots 0 to 17 only, plus the next-page arrow in slot 26.
        assertTrue(first.contains("  slot 17: PLAYER_HEAD") && !first.contains("  slot 18:"), first);
        assertTrue(first.contains("  slot 26: ARROW \"Page suivante\""), first);

        String second = server.run("click alice 26");
        // Page two holds the single remaining head in slot 0 and only a previous-page arrow.
        assertTrue(second.contains("  slot 18: ARROW \"Page précédente\"") && !second.contains("  slot 1:"), second);
        // The name is read from the output because the test does not fix which player ends up on
        // page two.
        Matcher head = Pattern.compile("  slot 0: PLAYER_HEAD \"(p\\d+)\"").matcher(second);
        assertTrue(head.find(), second);
        String name = head.group(1);

        String removed = server.run("click alice 0");
        assertTrue(removed.contains("[alice] " + name + " n'est plus de confiance."), removed);
        // With its only head removed, page two shows no head and no next arrow.
        assertFalse(removed.contains("  slot 0:") || removed.contains("  slot 26:"), removed);
        // The removed player is refused like any stranger.
        assertTrue(server.run("use " + name + " 0 64 0").contains("verrouillé par alice"));
        String last = server.run("click alice 18");
        // Exactly 18 heads remain, so page one is full and has no next arrow.
        assertTrue(last.contains("  slot 17: PLAYER_HEAD") && !last.contains("  slot 26:"), last);
        // With no arrow in slot 26, clicking it opens nothing.
        assertFalse(server.run("click alice 26").contains("opens"));
        server.stop();
    }

    @Test
    void unknownNamesAndTheOwnerAreRefused() throws Exception {
        TestServer server = serverWithTrustMenuOpen();
        server.run("click alice 22");
        assertTrue(server.run("chat alice personne").contains("[alice] Joueur inconnu : personne"));
        server.run("click alice 22");
        assertTrue(server.run("chat alice alice").contains("[alice] Vous ne pouvez pas vous ajouter vous-même."));
        server.stop();
    }
}
