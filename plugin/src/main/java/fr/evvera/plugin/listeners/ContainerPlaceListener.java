package fr.evvera.plugin.listeners;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.util.ContainerUtil;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Auto-lock à la pose, si le joueur l'a activé ; sinon un rappel lui indique
 * comment verrouiller. Les moitiés d'un grand coffre sont verrouillées ensemble.
 */
public class ContainerPlaceListener implements Listener {

    private final EvveRaPlugin plugin;

    public ContainerPlaceListener(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    // Apres les autres plugins : une pose qu'ils annulent ne laisse pas de verrou sur un bloc vide.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // The block actually placed, which also catches a chest that joins another into a double
        // chest.
        Block block = event.getBlockPlaced();
        if (!ContainerUtil.isLockable(block)) {
            return;
        }

        Player player = event.getPlayer();
        // Auto-lock is a per-player preference.
        if (plugin.getPlayerPreferences().isAutoLockEnabled(player.getUniqueId())) {
            plugin.getLockStorage().lock(block.getLocation(), player.getUniqueId());

            // If the placement formed a double chest, the other half is locked to the placer as
            // well, so both halves share one owner.
            Block partner = ContainerUtil.getDoubleChestPartner(block);
            if (partner != null) {
                plugin.getLockStorage().lock(partner.getLocation(), player.getUniqueId());
            }

            player.sendMessage(plugin.getLangManager().getMessage("action-locked-success"));
        } else {
            // Without auto-lock, the container stays unlocked and the player only gets a hint.
            player.sendMessage(plugin.getLangManager().getMessage("place-hint"));
        }
    }
}
