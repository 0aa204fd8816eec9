package fr.evvera.plugin.listeners;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.storage.LockData;
import fr.evvera.plugin.util.ContainerUtil;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Empêche la destruction de la réserve d'un tiers : sans cette protection, on
 * contournerait le verrou en cassant le bloc. Le propriétaire ou un admin casse
 * le bloc, et son verrou (ainsi que celui d'un éventuel grand coffre) est
 * libéré. Les blocs non verrouillés suivent le comportement vanilla intact.
 */
public class ContainerBreakListener implements Listener {

    private final EvveRaPlugin plugin;

    public ContainerBreakListener(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    // Apres les autres plugins : un cassage qu'ils annulent (protection de zone) garde son verrou.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // Blocks that cannot be locked keep vanilla behaviour.
        if (!ContainerUtil.isLockable(block)) {
            return;
        }

        LockData lock = plugin.getLockStorage().getLock(block.getLocation());
        if (lock == null) {
            return;
        }

        Player player = event.getPlayer();
        // Only the owner or a bypass holder may break the block; trusted players may not.
        boolean isOwner = lock.getOwner().equals(player.getUniqueId());
        boolean hasBypass = player.hasPermission("evvera.admin.bypass");

        // Cancelling keeps both the block and its lock in place.
        if (!isOwner && !hasBypass) {
            event.setCancelled(true);
            // The name is null for unknown players, so the UUID is shown instead.
            String ownerName = plugin.getServer().getOfflinePlayer(lock.getOwner()).getName();
            if (ownerName == null) {
                ownerName = lock.getOwner().toString();
            }
            player.sendMessage(plugin.getLangManager().getMessage("action-denied-owner", "owner", ownerName));
            return;
        }

        // Le bloc va disparaître : on libère son verrou, et celui de son autre moitié s'il y en a une.
        plugin.getLockStorage().unlock(block.getLocation());
        // The partner is found while the block still stands, because the break event fires before
        // removal.
        Block partner = ContainerUtil.getDoubleChestPartner(block);
        if (partner != null) {
            plugin.getLockStorage().unlock(partner.getLocation());
        }
        // Runs after the unlock, so the refresh only removes the displays.
        plugin.getHologramManager().refresh(block.getLocation());
        if (partner != null) {
            plugin.getHologramManager().refresh(partner.getLocation());
        }
    }
}
