package fr.evvera.plugin.util;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Utilitaires pour les conteneurs verrouillables.
 * Detecte aussi les coffres doubles (chest, trapped chest, copper chest).
 */
public final class ContainerUtil {

    private ContainerUtil() {}

    /** Verifie si un materiau peut etre verrouille par le plugin. */
    public static boolean isLockable(Material type) {
        // Shulker boxes and copper chests are matched by name in the default branch, so all their
        // variants are covered.
        switch (type) {
            case CHEST:
            case TRAPPED_CHEST:
            case FURNACE:
            case BLAST_FURNACE:
            case SMOKER:
            case BARREL:
            case HOPPER:
            case DISPENSER:
            case DROPPER:
                return true;
            default:
                return isShulkerBox(type) || isCopperChest(type);
        }
    }

    /** Raccourci pour verifier un bloc. */
    public static boolean isLockable(Block block) {
        return isLockable(block.getType());
    }

    /**
     * Retourne la cle de traduction pour le type de conteneur.
     */
    public static String getTypeKey(Material type) {
        // Returns keys for the language files; an unlisted type falls back to type-generic.
        switch (type) {
            case CHEST: return "type-chest";
            case TRAPPED_CHEST: return "type-trapped-chest";
            case FURNACE: return "type-furnace";
            case BLAST_FURNACE: return "type-blast-furnace";
            case SMOKER: return "type-smoker";
            case BARREL: return "type-barrel";
            case HOPPER: return "type-hopper";
            case DISPENSER: return "type-dispenser";
            case DROPPER: return "type-dropper";
            default:
                if (isShulkerBox(type)) return "type-shulker-box";
                if (isCopperChest(type)) return "type-copper-chest";
                return "type-generic";
        }
    }

    //Verifie si un materiau est une shulker box (toutes couleurs).
    public static boolean isShulkerBox(Material type) {
        // Matches the plain box and every dyed one by enum name, for example RED_SHULKER_BOX.
        return type.name().equals("SHULKER_BOX") || type.name().endsWith("_SHULKER_BOX");
    }

    /**
     * Les types de conteneurs supportant les hologrammes.
     * Les shulker boxes sont verrouillables mais sans hologramme.
     */
    public static boolean supportsHologram(Material type) {
        return isLockable(type) && !isShulkerBox(type);
    }

    //Verifie si un materiau est un copper chest (toutes variantes).
    private static boolean isCopperChest(Material type) {
        // Matches any enum name ending in COPPER_CHEST.
        return type.name().endsWith("COPPER_CHEST");
    }

    /**
     * Detecte si un bloc forme un coffre double (chest, trapped chest ou copper chest).
     * Retourne le bloc voisin partenaire, ou null. Deux coffres voisins peuvent rester
     * simples : le voisin n'est le partenaire que s'il forme le meme DoubleChest.
     */
    public static Block getDoubleChestPartner(Block block) {
        Material type = block.getType();

        // Seuls les chest, trapped chest et copper chest forment des doubles
        boolean isWoodChest = type == Material.CHEST || type == Material.TRAPPED_CHEST;
        boolean isCopper = isCopperChest(type);

        if (!isWoodChest && !isCopper) {
            return null;
        }

        // Only horizontal neighbours can join into a double chest.
        BlockFace[] faces = {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
        for (BlockFace face : faces) {
            Block adjacent = block.getRelative(face);
            Material adjType = adjacent.getType();
            // A wooden chest pairs only with the same type, so a chest never pairs with a trapped
            // chest; a copper chest pairs with any copper variant.
            if (isWoodChest && adjType == type && sameDoubleChest(block, adjacent)) {
                return adjacent;
            }
            if (isCopper && isCopperChest(adjType) && sameDoubleChest(block, adjacent)) {
                return adjacent;
            }
        }
        return null;
    }

    // Les deux coffres forment le meme DoubleChest s'ils se resolvent au meme coffre gauche.
    private static boolean sameDoubleChest(Block block, Block adjacent) {
        // When a side has no location, the blocks never match, so the block is treated as a single
        // chest.
        Location left = resolveContainerLocation(((InventoryHolder) block.getState()).getInventory());
        return left != null && left.equals(resolveContainerLocation(((InventoryHolder) adjacent.getState()).getInventory()));
    }

    /**
     * Resout la vraie location d'un inventaire, en gerant les coffres doubles.
     * Pour un DoubleChest, retourne la location du coffre gauche.
     */
    public static Location resolveContainerLocation(Inventory inventory) {
        InventoryHolder holder = inventory.getHolder();

        // Both halves share this holder, so returning the left side gives either half the same
        // location.
        if (holder instanceof DoubleChest doubleChest) {
            if (doubleChest.getLeftSide() instanceof BlockState left) {
                return left.getLocation();
            }
            // A left side that is not a block state gives null instead of a location.
            return null;
        }

        if (holder instanceof BlockState state) {
            return state.getLocation();
        }

        // Holders that are not blocks give null, and callers must handle that.
        return null;
    }
}
