/*
 * Tests of the container menu that opens when a player uses a container while sneaking. They check
 * which icons free containers, owners, strangers and admins see; locking and unlocking both halves
 * of a double chest; the per-player lock limit; and ownership transfer through two chat answers.
 * The host prints an open inventory as one "slot N: MATERIAL "title" | lore" line per icon, and
 * the assertions match those lines.
 */
package fr.evvera.plugin.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evvera.plugin.TestServer;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EvveRaGUITest {

    /**
     * The refusal shown to anyone who is neither owner, trusted nor admin.
     */
    private static final String ALICE_LOCK = "Ce conteneur est verrouillé par alice.";

    @TempDir
    Path dir;

    @Test
    void sneakingOpensTheMenuWithTheOwnersIconsForOwnersAndAdminsOnly() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice", "join bob", "join admin op", "place alice CHEST 0 64 0");
        String free = server.run("use alice 0 64 0 sneak");
        // startsWith with consecutive lines shows that a free container offers only slots 0, 4 and
        // 8, with nothing in between.
        assertTrue(free.startsWith("[alice] opens \"EvveRa\"\n"
                + "  slot 0: REDSTONE_BLOCK \"Informations\" | Type : Coffre | Propriétaire : aucun (libre)\n"
                + "  slot 4: TRIPWIRE_HOOK \"Verrouiller\" | Réserve ce conteneur pour vous.\n"
                + "  slot 8: REDSTONE_BLOCK \"EvveRa\" | Version : 1.0.0 |  | "), free);

        // A click on the lock icon locks the chest and then closes the menu.
        assertTrue(server.run("click alice 4").contains("[alice] Conteneur verrouillé.\n[alice] closes \"EvveRa\""));
        String owner = server.run("use alice 0 64 0 sneak");
        // The lock date is shown in dd/MM/yyyy form, so the expected text uses today's date in
        // that format.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(owner.contains("| Propriétaire : alice | Verrouillé depuis le : " + today), owner);
        assertTrue(owner.contains("  slot 1: PAPER \"Transférer la propriété\""), owner);
        assertTrue(owner.contains("  slot 2: NAME_TAG \"Hologramme\" | État : désactivé"), owner);
        assertTrue(owner.contains("  slot 4: TRIPWIRE_HOOK \"Déverrouiller\""), owner);
        assertTrue(owner.contains("  slot 6: PLAYER_HEAD \"Joueurs de confiance\" | 0 joueur(s) de confiance"), owner);

        String stranger = server.run("use bob 0 64 0 sneak", "click bob 6");
        // A stranger gets the refusal instead of the menu, so the following click on slot 6 opens
        // nothing.
        assertTrue(stranger.contains("[bob] " + ALICE_LOCK) && !stranger.contains("opens"), stranger);
        String admin = server.run("use admin 0 64 0 sneak");
        // An admin sees the owner's icons, including the trust list in slot 6.
        assertTrue(admin.contains("  slot 6: PLAYER_HEAD"), admin);
        server.stop();
    }

    @Test
    void lockAndUnlockCoverBothHalvesOfADoubleChest() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice", "join bob", "place alice CHEST 0 64 0");
        // The free chest at x=0 and this new one at x=1 join into a double chest, so locking one
        // half protects the other.
        server.placeLocked("alice", "CHEST", 1, 64, 0);
        assertTrue(server.run("use bob 0 64 0").contains("[bob] " + ALICE_LOCK));

        server.run("use alice 0 64 0 sneak");
        // Unlocking from the half that was never clicked frees the whole double chest.
        assertTrue(server.run("click alice 4").contains("[alice] Conteneur déverrouillé."));
        // A third chest beside a double chest stays single and gets its own lock, so it does not
        // affect the pair.
        server.placeLocked("alice", "CHEST", 2, 64, 0); // accole au grand coffre, il reste simple
        // Bob can open the pair from either half once it is unlocked.
        assertTrue(server.run("use bob 1 64 0").contains("[bob] opens \"Large CHEST\""));
        server.stop();
    }

    @Test
    void lockLimitRefusesPlayersButNotAdmins() throws Exception {
        // Overrides config.yml so that each player may hold only one lock.
        TestServer server = new TestServer(dir, "max-locks-per-player: 1");
        server.run("join alice", "join admin op");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        String refused = server.placeLocked("alice", "BARREL", 5, 64, 5);
        assertTrue(refused.contains("[alice] Vous avez atteint la limite de 1 verrous."), refused);
        // The refused lock must not also report success.
        assertFalse(refused.contains("Conteneur verrouillé"), refused);

        server.placeLocked("admin", "CHEST", 10, 64, 10);
        // Admins are not held to the limit: their second lock succeeds.
        assertTrue(server.placeLocked("admin", "BARREL", 12, 64, 12).contains("[admin] Conteneur verrouillé."));
        server.stop();
    }

    @Test
    void transferNeedsAKnownNewOwnerAndTheConfirmation() throws Exception {
        TestServer server = new TestServer(dir);
        server.run("join alice", "join bob");
        server.placeLocked("alice", "CHEST", 0, 64, 0);
        // Each chat answer ends the pending input, so every attempt reopens the menu and clicks
        // slot 1 again.
        String transfer = "use alice 0 64 0 sneak";

        assertTrue(server.run(transfer, "click alice 1").contains("[alice] Tapez le nom du nouveau propriétaire"));
        assertTrue(server.run("chat alice personne").contains("[alice] Joueur inconnu : personne"));
        server.run(transfer, "click alice 1");
        assertTrue(server.run("chat alice alice").contains("[alice] alice est déjà le propriétaire."));
        server.run(transfer, "click alice 1");
        assertTrue(server.run("chat alice bob").contains("[alice] Tapez confirmer pour donner ce conteneur à bob"));
        // Any answer other than the confirmation word cancels the transfer, and alice stays the
        // owner.
        assertTrue(server.run("chat alice oui").contains("[alice] Transfert annulé : non confirmé."));
        assertTrue(server.run("use bob 0 64 0").contains("[bob] " + ALICE_LOCK));

        server.run(transfer, "click alice 1", "chat alice bob");
        // The English word "confirm" is accepted as the confirmation.
        assertTrue(server.run("chat alice confirm").contains("[alice] Le conteneur appartient maintenant à bob."));
        assertTrue(server.run("use bob 0 64 0 sneak").contains("| Propriétaire : bob |"));
        assertTrue(server.run("use alice 0 64 0").contains("[alice] opens \"CHEST\""));
        // After the transfer, alice's plain use opens the chest, but sneaking gives her the
        // refusal naming bob instead of the menu.
        assertTrue(server.run("use alice 0 64 0 sneak").contains("[alice] Ce conteneur est verrouillé par bob."));
        server.stop();
    }
}
