// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.event.inventory;

import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source;
    private final ItemStack item;
    private final Inventory destination;
    private final Inventory initiator;
    private boolean cancelled;

    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, Inventory initiator) {
        this.source = source;
        this.item = item;
        this.destination = destination;
        this.initiator = initiator;
    }

    public Inventory getSource() { return source; }
    /**
     * Gives the stored stack itself; Bukkit returns a clone of it.
     */
    public ItemStack getItem() { return item; }
    public Inventory getDestination() { return destination; }
    public Inventory getInitiator() { return initiator; }

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean value) { cancelled = value; }
}
