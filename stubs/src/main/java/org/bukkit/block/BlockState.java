// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.*;

/**
 * Bukkit: only container states have inventories.
 */
public class BlockState implements InventoryHolder {
    private final Block block;

    BlockState(Block block) { this.block = block; }

    public Location getLocation() { return block.getLocation(); }
    public Block getBlock() { return block; }
    // a chest joined to its neighbour gives the double chest's inventory, as a real server does
    public Inventory getInventory() { return block.getPartner() == null ? block.container() : new DoubleChest(block, block.getPartner()).getInventory(); }
}
