package fr.evvera.plugin.listeners;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.gui.EvveRaGUI;
import fr.evvera.plugin.storage.LockData;
import fr.evvera.plugin.util.ContainerUtil;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Arbitre chaque clic droit sur un bloc verrouillable :
 *
 *  - sneak + clic droit : ouvre le GUI pour un bloc non verrouillé, ou pour le
 *    propriétaire et les admins ; les autres reçoivent un message de refus ;
 *  - sans sneak : un bloc verrouillé ne s'ouvre que pour le propriétaire, les
 *    joueurs de confiance et les admins ;
 *  - bloc non verrouillé sans sneak : comportement vanilla intact.
 */
public class ContainerInteractListener implements Listener {

    private final EvveRaPlugin plugin;
    private final EvveRaGUI gui;

    public ContainerInteractListener(EvveRaPlugin plugin, EvveRaGUI gui) {
        this.plugin = plugin;
        this.gui = gui;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Left clicks and air clicks are not arbitrated here.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        // Seule la main principale est traitée, pour ne pas agir deux fois sur le même clic.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Block block = event.getClickedBlock();
        if (block == null || !ContainerUtil.isLockable(block)) {
            return;
        }

        Player player = event.getPlayer();
        LockData lock = plugin.getLockStorage().getLock(block.getLocation());
        boolean isOwner = lock != null && lock.getOwner().equals(player.getUniqueId());
        boolean isTrusted = lock != null && lock.isTrusted(player.getUniqueId());
        boolean hasBypass = player.hasPermission("evvera.admin.bypass");

        if (player.isSneaking()) {
            // A sneaking right click is always cancelled, whether the GUI opens or not, so the
            // vanilla open or block placement never runs alongside it.
            event.setCancelled(true);

            // Trusted players are deliberately not allowed here: they may use the block but not
            // manage it.
            if (lock != null && !isOwner && !hasBypass) {
                // Le GUI d'un bloc verrouillé n'est accessible qu'au propriétaire et aux admins.
                sendDenied(player, lock.getOwner());
                return;
            }

            gui.open(player, block);
            return;
        }

        // No lock means vanilla behaviour; trust is enough to open without sneaking.
        if (lock == null || isOwner || isTrusted || hasBypass) {
            return;
        }

        event.setCancelled(true);
        sendDenied(player, lock.getOwner());
    }

    /** Annonce le refus en nommant le propriétaire, ou son UUID si son nom est inconnu. */
    private void sendDenied(Player player, UUID ownerId) {
        // The name can be null for a player this server has never seen.
        String ownerName = plugin.getServer().getOfflinePlayer(ownerId).getName();
        if (ownerName == null) {
            ownerName = ownerId.toString();
        }
        player.sendMessage(plugin.getLangManager().getMessage("action-denied-owner", "owner", ownerName));
    }
}
