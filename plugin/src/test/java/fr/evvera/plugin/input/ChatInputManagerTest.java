/*
 * Checks chat input used for the trusted-player name. The answer must not appear in chat, must
 * apply to both halves of a double chest and must reopen the menu. "annuler" in any case cancels,
 * a quit drops a pending request, and players with nothing pending chat normally.
 */
package fr.evvera.plugin.input;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatInputManagerTest {

    @TempDir
    Path dir;

    @Test
    void trustedNameTypedInChatIsHiddenAppliedToBothHalvesAndCancelReopensTheMenu() throws Exception {
        TestServer server = new TestServer(dir);
        // The free chest at x=1 is placed first, so the locked chest at x=0 joins it into a double
        // chest.
        server.run("join alice", "join bob", "join carol", "place alice CHEST 1 64 0");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        server.run("use alice 0 64 0 sneak", "click alice 6");

        String prompt = server.run("click alice 22");
        // The menu closes so that the player can type in chat.
        assertTrue(prompt.contains("[alice] closes \"Joueurs de confiance\""), prompt);
        assertTrue(prompt.contains("[alice] Tapez le nom du joueur dans le chat"), prompt);

        String answer = server.run("chat alice bob");
        // No "<alice>" line means the answer was taken from chat before anyone saw it.
        assertFalse(answer.contains("<alice>"), answer);
        assertTrue(answer.contains("[alice] bob est maintenant de confiance."), answer);
        assertTrue(answer.contains("[alice] opens \"Joueurs de confiance\""), answer);
        assertTrue(answer.contains("  slot 0: PLAYER_HEAD \"bob\""), answer);
        assertTrue(server.run("use bob 1 64 0").contains("[bob] opens \"Large CHEST\""));
        // Trust given from one half lets bob open the double chest from either half.
        assertTrue(server.run("use bob 0 64 0").contains("[bob] opens \"Large CHEST\""));

        server.run("click alice 22");
        // Upper case still cancels, since the comparison ignores case; the menu then reopens with
        // no change.
        String cancelled = server.run("chat alice ANNULER");
        assertFalse(cancelled.contains("<alice>") || cancelled.contains("maintenant de confiance"), cancelled);
        assertTrue(cancelled.contains("[alice] opens \"Joueurs de confiance\""), cancelled);

        server.run("click alice 22", "quit alice", "join alice");
        // The quit dropped the request, so after rejoining the same kind of line is ordinary chat.
        assertTrue(server.run("chat alice carol").contains("<alice> carol"));
        assertTrue(server.run("chat bob bonjour").contains("<bob> bonjour"));
        server.stop();
    }
}
