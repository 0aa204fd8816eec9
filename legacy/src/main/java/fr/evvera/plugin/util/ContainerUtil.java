/*
 * Classifies block materials as lockable containers, maps each one to a key string, and finds the
 * other half of a double chest. Shulker boxes and copper chests are matched by a suffix on the
 * material name rather than by listed constants. Partner lookup scans the horizontal neighbours
 * and confirms the pairing through the inventory holder, because two adjacent chests are not
 * always joined.
 */
package fr.evvera.plugin.util;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.InventoryHolder;

public final class ContainerUtil {

    private ContainerUtil() {
    }

    public static boolean isLockable(Material material) {
        return switch (material) {
            case CHEST, TRAPPED_CHEST,
                    FURNACE, BLAST_FURNACE, SMOKER, BARREL,
                    HOPPER, DISPENSER, DROPPER -> true;
            // Materials not listed fall through to the name checks: for example, RED_SHULKER_BOX
            // passes by suffix, and anything else is not lockable.
            default -> isShulkerBox(material) || isCopperChest(material);
        };
    }

    public static boolean isLockable(Block block) {
        return isLockable(block.getType());
    }

    public static String getTypeKey(Material material) {
        return switch (material) {
            case CHEST -> "type-chest";
            case TRAPPED_CHEST -> "type-trapped-chest";
            case FURNACE -> "type-furnace";
            case BLAST_FURNACE -> "type-blast-furnace";
            case SMOKER -> "type-smoker";
            case BARREL -> "type-barrel";
            case HOPPER -> "type-hopper";
            case DISPENSER -> "type-dispenser";
            case DROPPER -> "type-dropper";
            // Shulker boxes are tried before copper chests, and any unmatched material gets
            // "type-generic" rather than an error.
            default -> {
                if (isShulkerBox(material)) yield "type-shulker-box";
                if (isCopperChest(material)) yield "type-copper-chest";
                yield "type-generic";
            }
        };
    }

    private static boolean isShulkerBox(Material material) {
        // Plain SHULKER_BOX has no prefix, so it needs the equality test beside the suffix test.
        return material.name().equals("SHULKER_BOX") || material.name().endsWith("_SHULKER_BOX");
    }

    private static boolean isCopperChest(Material material) {
        // Only the suffix is checked, so any material name ending in COPPER_CHEST counts, whatever
        // its prefix.
        return material.name().endsWith("COPPER_CHEST");
    }

    /**
     * Retourne un coffre adjacent compatible (même type pour un coffre simple/trapped,
     * n'importe quel coffre en cuivre pour un coffre en cuivre), ou null s'il n'y en a pas.
     */
    public static Block getDoubleChestPartner(Block block) {
        Material type = block.getType();
        boolean isWoodChest = type == Material.CHEST || type == Material.TRAPPED_CHEST;
        boolean isCopper = isCopperChest(type);
        // Other materials return null without reading any neighbour, so the InventoryHolder casts
        // in sameDoubleChest never run on them.
        if (!isWoodChest && !isCopper) {
            return null;
        }
        // Up and down are not checked, since only these four sides are considered for pairing.
        BlockFace[] sides = {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
        for (BlockFace side : sides) {
            Block neighbor = block.getRelative(side);
            Material neighborType = neighbor.getType();
            // A chest next to a trapped chest fails the type check here, while copper chests with
            // different names can still pair below.
            if (isWoodChest && neighborType == type && sameDoubleChest(block, neighbor)) {
                return neighbor;
            }
            if (isCopper && isCopperChest(neighborType) && sameDoubleChest(block, neighbor)) {
                return neighbor;
            }
        }
        return null;
    }

    // Deux coffres voisins peuvent rester simples : ils ne sont partenaires que s'ils ont le meme coffre gauche.
    private static boolean sameDoubleChest(Block block, Block neighbor) {
        // Both casts rely on both blocks being chest types, which the caller's type checks ensure.
        InventoryHolder one = ((InventoryHolder) block.getState()).getInventory().getHolder();
        InventoryHolder other = ((InventoryHolder) neighbor.getState()).getInventory().getHolder();
        // Each half's holder is the shared DoubleChest, so equal left-side locations mean the two
        // blocks form one chest.
        return one instanceof DoubleChest && other instanceof DoubleChest
                && ((BlockState) ((DoubleChest) one).getLeftSide()).getLocation().equals(((BlockState) ((DoubleChest) other).getLeftSide()).getLocation());
    }
}
