// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.block;

import org.bukkit.inventory.*;

public class DoubleChest implements InventoryHolder {
    private final BlockState left, right;
    private final Inventory inventory;

    // called by the stand-in host: the left half has the smaller x, then the smaller z
    public DoubleChest(Block one, Block other) {
        boolean oneLeft = one.getX() != other.getX() ? one.getX() < other.getX() : one.getZ() < other.getZ();
        left = (oneLeft ? one : other).getState();
        right = (oneLeft ? other : one).getState();
        inventory = new Inventory(this, 54, "Large " + one.getType().name());
    }

    public InventoryHolder getLeftSide() { return left; }
    public InventoryHolder getRightSide() { return right; }
    public Inventory getInventory() { return inventory; }
}
