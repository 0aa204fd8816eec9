// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.Inventory;

/**
 * Takes the inventory and player directly; Bukkit's event is built from an InventoryView.
 */
public class InventoryOpenEvent extends Event implements Cancellable {
    private final Inventory inventory;
    private final HumanEntity player;
    private boolean cancelled;

    public InventoryOpenEvent(Inventory inventory, HumanEntity player) {
        this.inventory = inventory;
        this.player = player;
    }

    public Inventory getInventory() { return inventory; }
    public HumanEntity getPlayer() { return player; }

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean value) { cancelled = value; }
}
