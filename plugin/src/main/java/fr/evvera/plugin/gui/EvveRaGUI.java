/*
 * Builds a nine-slot menu for one container block and reacts to clicks in it. open reads the
 * block's lock from storage. It always shows an info icon, a lock/unlock icon and a credits icon,
 * and adds trust, transfer and hologram icons only for the owner or a holder of
 * evvera.admin.bypass. The menu is tagged with a private Holder that carries the block location.
 * onClick uses that holder to recognise the menu, re-reads the lock and then opens a sub-menu,
 * starts the transfer or toggles the lock on the block and its double-chest partner. A transfer
 * runs as two chained ChatInputManager requests: first the target name, then a confirmation word.
 */
package fr.evvera.plugin.gui;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.input.ChatInputManager;
import fr.evvera.plugin.storage.LockData;
import fr.evvera.plugin.util.ContainerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EvveRaGUI implements Listener {

    /**
     * One row of nine slots, so every slot constant below must stay between 0 and 8.
     */
    private static final int INVENTORY_SIZE = 9;

    /**
     * Slots 3, 5 and 7 stay empty. onClick compares raw slots with these values, and raw slots 0
     * to 8 are this menu's top row.
     */
    public static final int SLOT_INFO = 0;
    public static final int SLOT_TRANSFER = 1;
    public static final int SLOT_HOLOGRAM = 2;
    public static final int SLOT_ACTION = 4;
    public static final int SLOT_TRUST = 6;
    public static final int SLOT_CREDITS = 8;

    private final EvveRaPlugin plugin;
    private final TrustGUI trustGUI;
    private final HologramGUI hologramGUI;
    private final ChatInputManager chatInputManager;

    public EvveRaGUI(EvveRaPlugin plugin, TrustGUI trustGUI, HologramGUI hologramGUI,
            ChatInputManager chatInputManager) {
        this.plugin = plugin;
        this.trustGUI = trustGUI;
        this.hologramGUI = hologramGUI;
        this.chatInputManager = chatInputManager;
    }

    /**
     * A null lock means the container is free. The same storage lookup decides both the icons and
     * the management rights.
     */
    public void open(Player player, Block block) {
        Location location = block.getLocation();
        Material type = block.getType();
        LockData lock = plugin.getLockStorage().getLock(location);

        String title = plugin.getLangManager().getMessage("gui-title");
        Inventory inventory = plugin.getServer().createInventory(
                new Holder(location), INVENTORY_SIZE, title);

        // The info and action icons are added whatever the viewer's rights, so anyone who opens
        // the menu sees the owner and can press the action slot.
        inventory.setItem(SLOT_INFO, buildInfoIcon(type, lock));
        inventory.setItem(SLOT_ACTION, buildActionIcon(lock != null));

        // With no lock this is false even for an admin, so a free container never shows the
        // management icons.
        boolean canManage = lock != null
                && (lock.getOwner().equals(player.getUniqueId())
                    || player.hasPermission("evvera.admin.bypass"));

        if (canManage) {
            inventory.setItem(SLOT_TRUST, buildTrustIcon(lock));
            inventory.setItem(SLOT_TRANSFER, buildTransferIcon());
            // The hologram icon also depends on the block type, so some managed containers leave
            // slot 2 empty.
            if (ContainerUtil.supportsHologram(type)) {
                inventory.setItem(SLOT_HOLOGRAM, buildHologramIcon(lock));
            }
        }

        inventory.setItem(SLOT_CREDITS, buildCreditsIcon());
        player.openInventory(inventory);
    }

    private ItemStack buildInfoIcon(Material type, LockData lock) {
        ItemStack item = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("gui-info-name"));

        // The type label is the raw language entry under the key ContainerUtil derives from the
        // material.
        String typeName = plugin.getLangManager().getRawMessage(ContainerUtil.getTypeKey(type));
        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLangManager().getMessage("gui-info-lore-type", "type", typeName));

        if (lock != null) {
            UUID ownerId = lock.getOwner();
            // getName can return null for a player the server has no name for, so the owner line
            // then shows the UUID string instead.
            String ownerName = plugin.getServer().getOfflinePlayer(ownerId).getName();
            if (ownerName == null) {
                ownerName = ownerId.toString();
            }
            lore.add(plugin.getLangManager().getMessage("gui-info-lore-owner-set", "owner", ownerName));

            // lockedAt is read as epoch milliseconds and formatted in the JVM default time zone.
            // For example, 0 in UTC prints 01/01/1970.
            String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date(lock.getLockedAt()));
            lore.add(plugin.getLangManager().getMessage("gui-info-lore-locked-since", "date", date));
        } else {
            lore.add(plugin.getLangManager().getMessage("gui-info-lore-owner-free"));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The label shows the lock state at open time only. onClick re-reads storage and does not rely
     * on this icon.
     */
    private ItemStack buildActionIcon(boolean locked) {
        ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK);
        ItemMeta meta = item.getItemMeta();

        if (locked) {
            meta.setDisplayName(plugin.getLangManager().getMessage("gui-action-unlock-name"));
            meta.setLore(singleLore(plugin.getLangManager().getMessage("gui-action-unlock-lore")));
        } else {
            meta.setDisplayName(plugin.getLangManager().getMessage("gui-action-lock-name"));
            meta.setLore(singleLore(plugin.getLangManager().getMessage("gui-action-lock-lore")));
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * The update checker may be null. An available update wins over the up-to-date line, and if
     * neither flag is set no status line is added.
     */
    private ItemStack buildCreditsIcon() {
        String version = plugin.getDescription().getVersion();
        ItemStack item = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(plugin.getLangManager().getMessage("gui-credits-name"));

        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLangManager().getMessage("gui-credits-version", "version", version));
        // Empty lore lines act as visual spacers between sections.
        lore.add("");
        lore.add(plugin.getLangManager().getMessage("gui-credits-text"));

        if (plugin.getUpdateChecker() != null && plugin.getUpdateChecker().isUpdateAvailable()) {
            lore.add("");
            lore.add(plugin.getLangManager().getMessage(
                    "gui-credits-update",
                    "version", plugin.getUpdateChecker().getLatestVersion()));
        } else if (plugin.getUpdateChecker() != null && plugin.getUpdateChecker().isUpToDate()) {
            lore.add("");
            lore.add(plugin.getLangManager().getMessage("gui-credits-up-to-date"));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildTrustIcon(LockData lock) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("gui-trust-name"));

        List<String> lore = new ArrayList<>();
        // The count is the size of the trusted collection at open time and is not refreshed while
        // the menu stays open.
        lore.add(plugin.getLangManager().getMessage("gui-trust-lore",
                "count", String.valueOf(lock.getTrustedPlayers().size())));

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildHologramIcon(LockData lock) {
        ItemStack item = new ItemStack(Material.NAME_TAG);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("gui-hologram-name"));

        List<String> lore = new ArrayList<>();
        String statusKey = lock.isHologramEnabled() ? "gui-hologram-status-on" : "gui-hologram-status-off";
        lore.add(plugin.getLangManager().getMessage(statusKey));

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildTransferIcon() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("gui-transfer-name"));
        meta.setLore(singleLore(plugin.getLangManager().getMessage("gui-transfer-lore")));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns a fresh mutable one-element list for setLore.
     */
    private List<String> singleLore(String line) {
        List<String> lore = new ArrayList<>();
        lore.add(line);
        return lore;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only menus built by open carry a Holder, so clicks in every other inventory pass through
        // untouched.
        if (!(event.getInventory().getHolder() instanceof Holder holder)) {
            return;
        }

        // The click is cancelled before the clicker check, so no item can be taken from or put
        // into this view.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Location location = holder.getLocation();
        // Raw slots of 9 or more belong to the player's own inventory. They match no constant and
        // end at the SLOT_ACTION test below.
        int slot = event.getRawSlot();

        // Management slots are only usable by the owner or a bypassing admin, even when left empty
        if (slot == SLOT_TRUST || slot == SLOT_HOLOGRAM || slot == SLOT_TRANSFER) {
            // Storage is read again because the lock may have been removed or transferred since
            // the menu was opened.
            LockData managed = plugin.getLockStorage().getLock(location);
            if (managed == null
                    || (!managed.getOwner().equals(player.getUniqueId())
                        && !player.hasPermission("evvera.admin.bypass"))) {
                return;
            }
        }

        if (slot == SLOT_TRUST) {
            trustGUI.open(player, location);
            return;
        }

        if (slot == SLOT_HOLOGRAM) {
            hologramGUI.open(player, location);
            return;
        }

        if (slot == SLOT_TRANSFER) {
            requestTransferViaChat(player, location);
            return;
        }

        if (slot != SLOT_ACTION) {
            return;
        }

        // The partner is resolved before any change so that both halves of a double chest are
        // toggled together. It is null for a single container.
        Block partner = ContainerUtil.getDoubleChestPartner(location.getBlock());

        if (plugin.getLockStorage().isLocked(location)) {
            LockData lock = plugin.getLockStorage().getLock(location);
            // The unlock icon is visible to everyone, so ownership is checked here. A non-owner
            // just gets the menu closed with no message.
            if (!lock.getOwner().equals(player.getUniqueId())
                    && !player.hasPermission("evvera.admin.bypass")) {
                player.closeInventory();
                return;
            }

            // Both halves are unlocked first, then both holograms are refreshed so they reflect
            // the new state.
            plugin.getLockStorage().unlock(location);
            if (partner != null) {
                plugin.getLockStorage().unlock(partner.getLocation());
            }
            plugin.getHologramManager().refresh(location);
            if (partner != null) {
                plugin.getHologramManager().refresh(partner.getLocation());
            }
            player.sendMessage(plugin.getLangManager().getMessage("action-unlocked-success"));
        } else {
            // Admins with bypass skip the cap. Others are refused before any lock is written, and
            // the menu stays open.
            if (!player.hasPermission("evvera.admin.bypass") && isLockLimitReached(player)) {
                player.sendMessage(plugin.getLangManager().getMessage(
                        "limit-locks-reached",
                        "limit", String.valueOf(plugin.getConfig().getInt("max-locks-per-player", 200))));
                return;
            }

            // Each half is stored under the clicker's UUID as owner.
            plugin.getLockStorage().lock(location, player.getUniqueId());
            if (partner != null) {
                plugin.getLockStorage().lock(partner.getLocation(), player.getUniqueId());
            }
            player.sendMessage(plugin.getLangManager().getMessage("action-locked-success"));
        }
        player.closeInventory();
    }

    /**
     * A configured value of 0 or less disables the cap. With max 200, an owner already holding 200
     * locks is refused and one holding 199 is allowed.
     */
    private boolean isLockLimitReached(Player player) {
        int max = plugin.getConfig().getInt("max-locks-per-player", 200);
        if (max <= 0) {
            return false;
        }
        return plugin.getLockStorage().countLocksByOwner(player.getUniqueId()) >= max;
    }

    private void requestTransferViaChat(Player player, Location containerLocation) {
        // The menu is closed first so the player can type the answer in chat. The empty cancel
        // callback means a cancelled request does nothing more.
        player.closeInventory();
        player.sendMessage(plugin.getLangManager().getMessage("transfer-chat-prompt"));
        chatInputManager.request(
                player,
                targetName -> handleTransferTargetInput(player, containerLocation, targetName),
                () -> {});
    }

    /**
     * Runs when the player's first chat answer arrives, which can be long after the click.
     */
    private void handleTransferTargetInput(Player player, Location containerLocation, String targetName) {
        OfflinePlayer target = findKnownPlayer(targetName);
        if (target == null) {
            player.sendMessage(plugin.getLangManager().getMessage(
                    "trust-player-not-found", "name", targetName));
            return;
        }

        // The lock is read again because it may have disappeared while the player was typing. In
        // that case the request ends silently.
        LockData lock = plugin.getLockStorage().getLock(containerLocation);
        if (lock == null) {
            return;
        }
        // Naming the current owner is refused, so a transfer always changes the owner.
        if (target.getUniqueId().equals(lock.getOwner())) {
            player.sendMessage(plugin.getLangManager().getMessage(
                    "transfer-already-owner", "name", targetName));
            return;
        }

        // The stored name is preferred, so it keeps the player's real capitalisation, for example
        // "alex" typed becomes "Alex".
        String displayName = target.getName() != null ? target.getName() : targetName;
        player.sendMessage(plugin.getLangManager().getMessage(
                "transfer-confirm-prompt", "name", displayName));
        // The captured target and location are passed on, so the second answer acts on the same
        // container and player.
        chatInputManager.request(
                player,
                confirm -> handleTransferConfirmation(
                        player,
                        containerLocation,
                        target,
                        displayName,
                        confirm),
                () -> {});
    }

    private void handleTransferConfirmation(
            Player player,
            Location containerLocation,
            OfflinePlayer target,
            String displayName,
            String confirm) {
        // Only "confirmer" or "confirm" in any letter case goes ahead. Any other reply cancels the
        // transfer with a message.
        if (!confirm.equalsIgnoreCase("confirmer") && !confirm.equalsIgnoreCase("confirm")) {
            player.sendMessage(plugin.getLangManager().getMessage("transfer-not-confirmed"));
            return;
        }

        LockData lock = plugin.getLockStorage().getLock(containerLocation);
        if (lock == null) {
            return;
        }

        // The transfer is written at the clicked location only, while holograms are refreshed on
        // both halves of a double chest.
        plugin.getLockStorage().transferOwnership(containerLocation, target.getUniqueId());
        plugin.getHologramManager().refresh(containerLocation);
        Block partner = ContainerUtil.getDoubleChestPartner(containerLocation.getBlock());
        if (partner != null) {
            plugin.getHologramManager().refresh(partner.getLocation());
        }
        player.sendMessage(plugin.getLangManager().getMessage("transfer-success", "name", displayName));
    }

    /**
     * First looks for an exact online name match. Otherwise it scans every known offline player,
     * case-insensitively, keeping only those who have played before. It returns null when nothing
     * matches.
     */
    @SuppressWarnings("deprecation")
    private OfflinePlayer findKnownPlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online;
        }
        for (OfflinePlayer candidate : Bukkit.getOfflinePlayers()) {
            if (candidate.hasPlayedBefore() && name.equalsIgnoreCase(candidate.getName())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Marks an inventory as this menu and keeps its block location. getInventory returns null
     * because the holder is only ever used for the instanceof check in onClick.
     */
    private static class Holder implements InventoryHolder {

        private final Location location;

        Holder(Location location) {
            this.location = location;
        }

        Location getLocation() {
            return location;
        }

        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
