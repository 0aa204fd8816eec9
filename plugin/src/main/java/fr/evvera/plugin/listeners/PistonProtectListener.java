/*
 * Cancels piston extension or retraction whenever any block the piston would move is a lockable
 * container with a lock in the plugin's lock storage. Locks are looked up by block location, so
 * this keeps a locked block from being moved away from its lock. Both handlers share one check and
 * stop at the first locked block.
 */
package fr.evvera.plugin.listeners;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.util.ContainerUtil;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;

/**
 * Empêche un piston de pousser ou de tirer un bloc verrouillé : l'événement
 * est annulé dès qu'un bloc déplacé est verrouillé.
 */
public class PistonProtectListener implements Listener {

    private final EvveRaPlugin plugin;

    public PistonProtectListener(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onExtend(BlockPistonExtendEvent event) {
        for (Block block : event.getBlocks()) {
            // A single locked block is enough to cancel the whole move.
            if (isLockedContainer(block)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onRetract(BlockPistonRetractEvent event) {
        for (Block block : event.getBlocks()) {
            if (isLockedContainer(block)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private boolean isLockedContainer(Block block) {
        // The storage lookup runs only when the block is a lockable container.
        return ContainerUtil.isLockable(block)
                && plugin.getLockStorage().isLocked(block.getLocation());
    }
}
