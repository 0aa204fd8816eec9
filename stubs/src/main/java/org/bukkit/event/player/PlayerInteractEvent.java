// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Unlike Bukkit's event, this stub carries no item or clicked face, and cancelling only sets a
 * flag.
 */
public class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final Action action;
    private final EquipmentSlot hand;
    private final Block clicked;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, EquipmentSlot hand, Block clicked) {
        this.player = player;
        this.action = action;
        this.hand = hand;
        this.clicked = clicked;
    }

    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    public EquipmentSlot getHand() { return hand; }
    public Block getClickedBlock() { return clicked; }

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean value) { cancelled = value; }
}
