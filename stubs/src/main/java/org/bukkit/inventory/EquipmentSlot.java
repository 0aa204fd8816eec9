// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
