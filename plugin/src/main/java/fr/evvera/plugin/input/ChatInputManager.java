package fr.evvera.plugin.input;

import fr.evvera.plugin.EvveRaPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Saisie par le chat : la prochaine ligne tapee par le joueur sert de reponse
 * (nom d'un joueur, texte d'hologramme, confirmation). "annuler" ou "cancel"
 * abandonne la saisie. La ligne n'est vue de personne d'autre.
 */
public class ChatInputManager implements Listener {

    private final EvveRaPlugin plugin;
    /**
     * Concurrent because onChat runs on async chat threads, while request and onQuit run on the
     * server thread.
     */
    private final Map<UUID, PendingInput> pending = new ConcurrentHashMap<>();

    public ChatInputManager(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Attend la prochaine ligne de chat du joueur ; une nouvelle demande remplace l'ancienne. */
    public void request(Player player, Consumer<String> onInput, Runnable onCancel) {
        // Replacing a pending request drops the old callbacks without calling its cancel action.
        pending.put(player.getUniqueId(), new PendingInput(onInput, onCancel));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // The atomic remove lets only one message consume a request.
        PendingInput input = pending.remove(event.getPlayer().getUniqueId());
        if (input == null) {
            return;
        }
        // Cancelling keeps the answer out of public chat.
        event.setCancelled(true);

        // L'evenement arrive hors du thread serveur : la reponse y est traitee.
        String message = event.getMessage().trim();
        // The message is trimmed and compared without case, so " Cancel " cancels too. Callbacks
        // run later on the server thread, never inside the chat event.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (message.equalsIgnoreCase("annuler") || message.equalsIgnoreCase("cancel")) {
                input.onCancel.run();
            } else {
                input.onInput.accept(message);
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Leaving discards the request without running its cancel action.
        pending.remove(event.getPlayer().getUniqueId());
    }

    private record PendingInput(Consumer<String> onInput, Runnable onCancel) {
    }
}
