// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.event;

// handlers run from the lowest priority to the highest
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
