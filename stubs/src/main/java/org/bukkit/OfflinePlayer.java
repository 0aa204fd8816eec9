// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean hasPlayedBefore();
    long getLastPlayed();
}
