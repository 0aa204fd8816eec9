// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.Inventory;

/**
 * Takes the inventory, clicker and raw slot directly; Bukkit's event is built from an
 * InventoryView.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final Inventory inventory;
    private final HumanEntity who;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(Inventory inventory, HumanEntity who, int rawSlot) {
        this.inventory = inventory;
        this.who = who;
        this.rawSlot = rawSlot;
    }

    public Inventory getInventory() { return inventory; }
    public HumanEntity getWhoClicked() { return who; }
    public int getRawSlot() { return rawSlot; }

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean value) { cancelled = value; }
}
