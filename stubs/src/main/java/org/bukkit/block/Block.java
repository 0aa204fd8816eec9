// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private Inventory inventory;
    private Block partner;

    // called by World, once per coordinate
    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public BlockState getState() { return new BlockState(this); }

    public void setType(Material value) {
        if (value != type) {
            inventory = null;
            if (partner != null) partner.partner = null;
            partner = null;
        }
        type = value;
    }

    // for the stand-in host: the other half of this chest's double chest (null for a single chest), kept while both keep their type
    public Block getPartner() { return partner; }
    public void joinChest(Block other) {
        partner = other;
        other.partner = this;
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    // the block's own container inventory, kept while the block keeps its type
    Inventory container() {
        // Any type gets a 27-slot inventory here, even blocks Bukkit gives none.
        if (inventory == null) inventory = new Inventory(getState(), 27, type.name());
        return inventory;
    }
}
