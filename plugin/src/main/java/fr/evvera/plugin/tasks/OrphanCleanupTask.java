/*
 * Once a day, removes locks whose owner has not played for longer than "orphan-cleanup-days" days
 * (default 90). start() schedules run() on the main server thread, with the first pass one day
 * after startup. Each pass loops over a copy of the lock map and deletes entries through
 * LockStorage.removeByKey.
 */
package fr.evvera.plugin.tasks;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.storage.LockData;

import java.util.Map;

import org.bukkit.OfflinePlayer;

public class OrphanCleanupTask implements Runnable {

    /**
     * At 20 ticks per second this gives 1,728,000 ticks per day.
     */
    private static final long TICKS_PER_DAY = 20L * 60L * 60L * 24L;

    private final EvveRaPlugin plugin;

    public OrphanCleanupTask(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, this, TICKS_PER_DAY, TICKS_PER_DAY);
    }

    @Override
    public void run() {
        int thresholdDays = plugin.getConfig().getInt("orphan-cleanup-days", 90);
        // The 24L makes the product long, so 90 days gives 7,776,000,000 ms without int overflow.
        long thresholdMillis = thresholdDays * 24L * 60L * 60L * 1000L;
        long now = System.currentTimeMillis();

        Map<String, LockData> locks = plugin.getLockStorage().getAllLocks();
        for (Map.Entry<String, LockData> entry : locks.entrySet()) {
            OfflinePlayer owner = plugin.getServer().getOfflinePlayer(entry.getValue().getOwner());
            long lastPlayed = owner.getLastPlayed();
            // An owner with no known last play time is never treated as inactive
            if (lastPlayed == 0) {
                continue;
            }
            if (now - lastPlayed > thresholdMillis) {
                // Each removal saves the file, so a pass that finds N orphans writes the file N
                // times.
                plugin.getLockStorage().removeByKey(entry.getKey());
            }
        }
    }
}
