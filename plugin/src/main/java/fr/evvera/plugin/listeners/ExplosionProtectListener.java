package fr.evvera.plugin.listeners;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.util.ContainerUtil;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Protège les réserves verrouillées des explosions d'entités : chaque bloc
 * verrouillé est retiré de la liste des blocs détruits ; les blocs non
 * verrouillés sautent comme d'habitude.
 */
public class ExplosionProtectListener implements Listener {

    private final EvveRaPlugin plugin;

    public ExplosionProtectListener(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onExplode(EntityExplodeEvent event) {
        // Removing a block from the list leaves it and its contents in place while the rest of the
        // explosion still applies.
        event.blockList().removeIf(this::isLockedContainer);
    }

    private boolean isLockedContainer(Block block) {
        return ContainerUtil.isLockable(block)
                && plugin.getLockStorage().isLocked(block.getLocation());
    }
}
