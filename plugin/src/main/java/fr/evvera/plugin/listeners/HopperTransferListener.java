package fr.evvera.plugin.listeners;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.storage.LockData;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Bloque les transferts automatiques (hoppers, droppers...) quand la source ou
 * la destination est verrouillée et que l'initiateur n'appartient pas au même
 * propriétaire. Les flux entre blocs du même propriétaire restent autorisés.
 */
public class HopperTransferListener implements Listener {

    private final EvveRaPlugin plugin;

    public HopperTransferListener(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMove(InventoryMoveItemEvent event) {
        // Le verdict dépend de l'initiateur comparé à la source et à la destination.
        UUID initiatorOwner = ownerOf(locationOf(event.getInitiator()));
        // The initiator is the block moving the items, pulling or pushing. A hopper locked by A
        // and pulling from A's chest passes. An unlocked hopper under A's locked chest is blocked,
        // because its owner is null.
        if (isBlocked(locationOf(event.getSource()), initiatorOwner)
                || isBlocked(locationOf(event.getDestination()), initiatorOwner)) {
            event.setCancelled(true);
        }
    }

    private boolean isBlocked(Location location, UUID initiatorOwner) {
        // An unlocked source or destination never blocks a transfer.
        UUID lockOwner = ownerOf(location);
        if (lockOwner == null) {
            return false;
        }
        // Seul un initiateur verrouillé par le même propriétaire passe.
        return initiatorOwner == null || !initiatorOwner.equals(lockOwner);
    }

    /**
     * Null for a null location or a location with no lock.
     */
    private UUID ownerOf(Location location) {
        if (location == null) {
            return null;
        }
        LockData lock = plugin.getLockStorage().getLock(location);
        return lock != null ? lock.getOwner() : null;
    }

    /**
     * Localise l'inventaire d'un bloc (un grand coffre par sa moitié gauche).
     * Renvoie null si le détenteur n'est pas un bloc.
     */
    private Location locationOf(Inventory inventory) {
        if (inventory == null) {
            return null;
        }

        InventoryHolder holder = inventory.getHolder();
        // A double chest is identified by its left half only, so only that half's lock is
        // consulted. The halves are normally locked together.
        if (holder instanceof DoubleChest doubleChest) {
            return doubleChest.getLeftSide() instanceof BlockState leftSide ? leftSide.getLocation() : null;
        }
        // Any other block inventory uses its own location; entities and virtual inventories give
        // null.
        if (holder instanceof BlockState state) {
            return state.getLocation();
        }
        return null;
    }
}
