/*
 * Builds and handles the nine-slot management menu for a container. open reads the lock stored for
 * the block's location and fills the info, lock or unlock, optional trust and credits icons. The
 * inventory is tagged with a private Holder that carries the location. onClick recognises this
 * menu through that holder and cancels every click in it. It then either forwards the trust slot
 * to TrustGUI or toggles the lock through LockStorage, on the container and, for a double chest,
 * on its partner block. The lock state is read again from storage at click time rather than taken
 * from the icons shown.
 */
package fr.evvera.plugin.gui;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.storage.LockData;
import fr.evvera.plugin.util.ContainerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu principal de gestion d'un coffre verrouillé.
 *
 * Layout (9 slots) :
 *   0 : Info bloc (REDSTONE_BLOCK)
 *   4 : Action verrouiller / déverrouiller (TRIPWIRE_HOOK)
 *   6 : Gérer les joueurs de confiance (PLAYER_HEAD) — propriétaire ou admin uniquement
 *   8 : Crédits (REDSTONE_BLOCK)
 */
public class EvveRaGUI implements Listener {

    /**
     * Raw slot indices of the top inventory; onClick compares event.getRawSlot against SLOT_TRUST
     * and SLOT_ACTION, so moving an icon only means changing these constants.
     */
    public static final int SLOT_INFO    = 0;
    public static final int SLOT_ACTION  = 4;
    public static final int SLOT_TRUST   = 6;
    public static final int SLOT_CREDITS = 8;
    /**
     * A single row, so the slot constants must stay between 0 and 8.
     */
    private static final int INVENTORY_SIZE = 9;

    private final EvveRaPlugin plugin;
    /**
     * The same instance is registered as a listener, so the trust menu opened from here is handled
     * by its own click handlers.
     */
    private final TrustGUI trustGUI;

    public EvveRaGUI(EvveRaPlugin plugin, TrustGUI trustGUI) {
        this.plugin = plugin;
        this.trustGUI = trustGUI;
    }

    // -----------------------------------------------------------------------
    // Ouverture
    // -----------------------------------------------------------------------

    public void open(Player player, Block block) {
        // The location is stored in the holder so that onClick can act on the block later, since
        // the click event does not carry it.
        Location location = block.getLocation();
        Material blockType = block.getType();
        LockData lock = plugin.getLockStorage().getLock(location);

        String title = plugin.getLangManager().getMessage("gui-title");
        Holder holder = new Holder(location);
        Inventory inv = plugin.getServer().createInventory(holder, INVENTORY_SIZE, title);

        // The action icon depends only on whether a lock exists; the info icon adds the owner and
        // the date when it does.
        inv.setItem(SLOT_INFO, buildInfoIcon(blockType, lock));
        inv.setItem(SLOT_ACTION, buildActionIcon(lock != null));

        // The trust slot stays empty for unlocked containers and for players who are neither the
        // owner nor hold evvera.admin.bypass. onClick repeats this check because an empty slot can
        // still be clicked.
        boolean canManage = lock != null && (lock.getOwner().equals(player.getUniqueId()) || player.hasPermission("evvera.admin.bypass"));
        if (canManage) {
            inv.setItem(SLOT_TRUST, buildTrustIcon(lock));
        }
        inv.setItem(SLOT_CREDITS, buildCreditsIcon());

        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Construction des items
    // -----------------------------------------------------------------------

    private ItemStack buildInfoIcon(Material blockType, LockData lock) {
        ItemStack icon = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("gui-info-name"));

        // The type label is a language entry whose key ContainerUtil picks from the block
        // material, fetched with getRawMessage and then inserted into the lore template.
        String typeLabel = plugin.getLangManager().getRawMessage(ContainerUtil.getTypeKey(blockType));
        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLangManager().getMessage("gui-info-lore-type", "type", typeLabel));

        if (lock != null) {
            UUID ownerUUID = lock.getOwner();
            String ownerName = plugin.getServer().getOfflinePlayer(ownerUUID).getName();
            // An owner the server has no name for is shown by the UUID string instead.
            if (ownerName == null) ownerName = ownerUUID.toString();
            lore.add(plugin.getLangManager().getMessage("gui-info-lore-owner-set", "owner", ownerName));
            // getLockedAt is read as epoch milliseconds and shown as day/month/year in the
            // server's default time zone.
            String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(lock.getLockedAt()));
            lore.add(plugin.getLangManager().getMessage("gui-info-lore-locked-since", "date", date));
        } else {
            lore.add(plugin.getLangManager().getMessage("gui-info-lore-owner-free"));
        }

        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    private ItemStack buildActionIcon(boolean isLocked) {
        ItemStack icon = new ItemStack(Material.TRIPWIRE_HOOK);
        ItemMeta meta = icon.getItemMeta();

        if (isLocked) {
            meta.setDisplayName(plugin.getLangManager().getMessage("gui-action-unlock-name"));
            meta.setLore(singleLore(plugin.getLangManager().getMessage("gui-action-unlock-lore")));
        } else {
            meta.setDisplayName(plugin.getLangManager().getMessage("gui-action-lock-name"));
            meta.setLore(singleLore(plugin.getLangManager().getMessage("gui-action-lock-lore")));
        }

        icon.setItemMeta(meta);
        return icon;
    }

    private ItemStack buildCreditsIcon() {
        // The version comes from the plugin description; the empty strings added below are spacer
        // lines in the lore.
        String version = plugin.getDescription().getVersion();
        ItemStack icon = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("gui-credits-name"));

        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLangManager().getMessage("gui-credits-version", "version", version));
        lore.add("");
        lore.add(plugin.getLangManager().getMessage("gui-credits-text"));

        // A pending update takes priority over the up-to-date line. When the checker is null or
        // reports neither state, no status line is added.
        if (plugin.getUpdateChecker() != null && plugin.getUpdateChecker().isUpdateAvailable()) {
            lore.add("");
            lore.add(plugin.getLangManager().getMessage("gui-credits-update", "version", plugin.getUpdateChecker().getLatestVersion()));
        } else if (plugin.getUpdateChecker() != null && plugin.getUpdateChecker().isUpToDate()) {
            lore.add("");
            lore.add(plugin.getLangManager().getMessage("gui-credits-up-to-date"));
        }

        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    private ItemStack buildTrustIcon(LockData lock) {
        ItemStack icon = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("gui-trust-name"));

        List<String> lore = new ArrayList<>();
        // The count is the size of getTrustedPlayers at the moment the menu is built.
        lore.add(plugin.getLangManager().getMessage("gui-trust-lore",
                "count", String.valueOf(lock.getTrustedPlayers().size())));
        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    private List<String> singleLore(String line) {
        List<String> lore = new ArrayList<>();
        lore.add(line);
        return lore;
    }

    // -----------------------------------------------------------------------
    // Gestion des clics principaux
    // -----------------------------------------------------------------------

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only inventories created by open carry this Holder, which tells clicks in this menu
        // apart from clicks in any other inventory.
        if (!(event.getInventory().getHolder() instanceof Holder holder)) return;

        // Cancelled before any slot test, so no item can be moved into or out of the menu,
        // including by clicks in the player's own inventory below it.
        event.setCancelled(true);

        if (event.getRawSlot() == SLOT_TRUST) {
            if (!(event.getWhoClicked() instanceof Player player)) return;
            // Seuls le propriétaire et les admins gèrent les joueurs de confiance
            LockData trustLock = plugin.getLockStorage().getLock(holder.getLocation());
            // Ownership is checked again against current storage. When the container has no lock
            // the check passes, and TrustGUI.open then closes the inventory because it finds no
            // lock.
            if (trustLock != null && !trustLock.getOwner().equals(player.getUniqueId())
                    && !player.hasPermission("evvera.admin.bypass")) return;
            trustGUI.open(player, holder.getLocation());
            return;
        }

        // Clicks on any slot other than trust or action end here, already cancelled.
        if (event.getRawSlot() != SLOT_ACTION) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Location location = holder.getLocation();
        // Null for a single container. For a double chest it is the other half, which is given the
        // same lock state so both halves stay in step.
        Block partnerBlock = ContainerUtil.getDoubleChestPartner(location.getBlock());

        // The state is read at click time, e.g. if another player locked the chest after this menu
        // opened, this branch sees the lock and applies the ownership check.
        if (plugin.getLockStorage().isLocked(location)) {
            LockData lock = plugin.getLockStorage().getLock(location);
            // A non-owner without evvera.admin.bypass only has the menu closed, with no message
            // and no change.
            if (!lock.getOwner().equals(player.getUniqueId()) && !player.hasPermission("evvera.admin.bypass")) {
                player.closeInventory();
                return;
            }
            plugin.getLockStorage().unlock(location);
            if (partnerBlock != null) plugin.getLockStorage().unlock(partnerBlock.getLocation());
            player.sendMessage(plugin.getLangManager().getMessage("action-unlocked-success"));
        } else {
            // Locking records the clicking player as owner on both halves.
            plugin.getLockStorage().lock(location, player.getUniqueId());
            if (partnerBlock != null) plugin.getLockStorage().lock(partnerBlock.getLocation(), player.getUniqueId());
            player.sendMessage(plugin.getLangManager().getMessage("action-locked-success"));
        }

        // Closing after either action means the next open rebuilds every icon from the new state.
        player.closeInventory();
    }

    // -----------------------------------------------------------------------
    // Holder
    // -----------------------------------------------------------------------

    private static class Holder implements InventoryHolder {
        /**
         * Location of the block the menu was opened on; every storage lookup made from this menu
         * uses it as the key.
         */
        private final Location location;

        Holder(Location location) { this.location = location; }

        Location getLocation() { return location; }

        /**
         * Returns no inventory; the holder only serves as a type tag that carries the location.
         */
        @Override
        public Inventory getInventory() { return null; }
    }

}
