package fr.evvera.plugin.listeners;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.storage.LockData;
import fr.evvera.plugin.util.ContainerUtil;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;

/**
 * Refuse l'ouverture de l'inventaire d'un conteneur verrouille, quel que soit
 * le chemin d'ouverture (pas seulement le clic droit), aux joueurs qui ne sont
 * ni proprietaire, ni de confiance, ni admin.
 */
public class ContainerOpenGuardListener implements Listener {

    private final EvveRaPlugin plugin;

    public ContainerOpenGuardListener(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onOpen(InventoryOpenEvent event) {
        // Non-player viewers are not checked.
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        // The location comes from the inventory, so every way of opening a container is covered.
        // It is null for inventories that are not tied to a container.
        Location location = ContainerUtil.resolveContainerLocation(event.getInventory());
        if (location == null) {
            return;
        }
        LockData lock = plugin.getLockStorage().getLock(location);
        // Unlocked containers, players the lock allows, and bypass holders open normally.
        if (lock == null || lock.canAccess(player.getUniqueId())
                || player.hasPermission("evvera.admin.bypass")) {
            return;
        }

        // Cancelling the open keeps the contents hidden and untouched.
        event.setCancelled(true);
        String ownerName = plugin.getServer().getOfflinePlayer(lock.getOwner()).getName();
        if (ownerName == null) {
            ownerName = lock.getOwner().toString();
        }
        player.sendMessage(plugin.getLangManager().getMessage("action-denied-owner", "owner", ownerName));
    }
}
