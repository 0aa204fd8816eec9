/*
 * Provides the 27-slot menu listing the trusted players of one locked container, plus an anvil
 * prompt for adding a name. open pages through a copy of the lock's trusted UUIDs, eighteen heads
 * per page, and tags the inventory with a Holder storing the location and the page.
 * onTrustMenuClick uses that holder to add, change page or remove; each change goes through
 * LockStorage before the menu is rebuilt from storage. Adding opens an anvil tagged with an
 * AnvilHolder. onAnvilClick takes the typed text when the result slot is clicked, resolves it to a
 * known player, trusts them and reopens the first page.
 */
package fr.evvera.plugin.gui;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.storage.LockData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Sous-menu de gestion des joueurs de confiance pour un coffre verrouillé.
 *
 * Layout (27 slots) :
 *   0-17  : Têtes des joueurs trustés (18 par page)
 *   18    : Page précédente (si applicable)
 *   22    : Émeraude → Ajouter un joueur de confiance
 *   26    : Page suivante (si applicable)
 */
public class TrustGUI implements Listener {

    /**
     * Three rows: the first two hold heads, the bottom row holds the navigation arrows and the add
     * button.
     */
    private static final int SIZE           = 27;
    /**
     * Equal to the slot count of the first two rows, so the head in slot s of page p is list entry
     * p*18+s.
     */
    private static final int HEADS_PER_PAGE = 18;
    private static final int SLOT_PREV_PAGE = 18;
    private static final int SLOT_ADD       = 22;
    private static final int SLOT_NEXT_PAGE = 26;

    private final EvveRaPlugin plugin;

    public TrustGUI(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    // Ouverture
    // -----------------------------------------------------------------------

    public void open(Player player, Location containerLocation) {
        // Opening from the main menu always starts on the first page.
        open(player, containerLocation, 0);
    }

    public void open(Player player, Location containerLocation, int page) {
        LockData lock = plugin.getLockStorage().getLock(containerLocation);
        // If the lock is gone, the inventory is closed instead of showing an empty page.
        if (lock == null) { player.closeInventory(); return; }

        // The order of this copied list is what maps slots to players; removeTrustedAtSlot
        // rebuilds the list the same way to find the clicked entry.
        List<UUID> trusted = new ArrayList<>(lock.getTrustedPlayers());
        String title = plugin.getLangManager().getMessage("trust-gui-title");

        TrustGUI.Holder holder = new TrustGUI.Holder(containerLocation, page);
        Inventory inv = plugin.getServer().createInventory(holder, SIZE, title);

        // Têtes des trustés
        int start = page * HEADS_PER_PAGE;
        // Stops at 18 heads or at the end of the list, e.g. with 40 trusted players page 2 starts
        // at index 36 and fills slots 0 to 3.
        for (int i = 0; i < HEADS_PER_PAGE && (start + i) < trusted.size(); i++) {
            inv.setItem(i, buildTrustedHeadIcon(trusted.get(start + i)));
        }

        // Navigation
        if (page > 0) inv.setItem(SLOT_PREV_PAGE, buildNavIcon("trust-prev-page"));
        inv.setItem(SLOT_ADD, buildAddIcon());
        // The next arrow appears only when entries remain after this page: with 40 players, page 1
        // shows entries 18 to 35 and 36 < 40 adds it, while page 2 gives 54, which is not below
        // 40.
        if (start + HEADS_PER_PAGE < trusted.size()) {
            inv.setItem(SLOT_NEXT_PAGE, buildNavIcon("trust-next-page"));
        }

        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Construction des items
    // -----------------------------------------------------------------------

    private ItemStack buildTrustedHeadIcon(UUID playerId) {
        OfflinePlayer offline = plugin.getServer().getOfflinePlayer(playerId);
        // Falls back to the UUID string when the server knows no name for this player.
        String name = offline.getName() != null ? offline.getName() : playerId.toString();

        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwningPlayer(offline);
        meta.setDisplayName(plugin.getLangManager().getMessage("trust-player-name", "name", name));

        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLangManager().getMessage("trust-player-remove-lore"));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildAddIcon() {
        ItemStack icon = new ItemStack(Material.EMERALD);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("trust-add-name"));
        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLangManager().getMessage("trust-add-lore"));
        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    private ItemStack buildNavIcon(String langKey) {
        ItemStack icon = new ItemStack(Material.ARROW);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage(langKey));
        icon.setItemMeta(meta);
        return icon;
    }

    // -----------------------------------------------------------------------
    // Gestion des clics
    // -----------------------------------------------------------------------

    @EventHandler
    public void onTrustMenuClick(InventoryClickEvent event) {
        // This holder type identifies the list menu; the anvil uses AnvilHolder and is handled by
        // onAnvilClick instead.
        if (!(event.getInventory().getHolder() instanceof TrustGUI.Holder holder)) return;
        // Every click is cancelled so that heads and icons cannot be taken out of the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        int slot = event.getRawSlot();

        if (slot == SLOT_ADD) {
            openAnvilInput(player, holder.getLocation());
            return;
        }
        // A page change reopens the menu with a new holder, because the page number lives only in
        // the holder.
        if (slot == SLOT_PREV_PAGE && holder.getPage() > 0) {
            open(player, holder.getLocation(), holder.getPage() - 1);
            return;
        }
        // The presence of the arrow in the slot is the test for a next page, so clicking the empty
        // slot does nothing.
        if (slot == SLOT_NEXT_PAGE && event.getInventory().getItem(SLOT_NEXT_PAGE) != null) {
            open(player, holder.getLocation(), holder.getPage() + 1);
            return;
        }
        // Raw slots 0 to 17 are the head area of the top inventory; bottom-inventory slots start
        // at 27, and clicks outside the window give a negative raw slot. Empty head slots are
        // filtered out in removeTrustedAtSlot.
        if (slot >= 0 && slot < HEADS_PER_PAGE) {
            removeTrustedAtSlot(player, holder, slot);
        }
    }

    private void removeTrustedAtSlot(Player player, TrustGUI.Holder holder, int slot) {
        LockData lock = plugin.getLockStorage().getLock(holder.getLocation());
        if (lock == null) return;

        List<UUID> trusted = new ArrayList<>(lock.getTrustedPlayers());
        // Example: slot 5 on page 1 gives index 23. An index past the end of the list means an
        // empty slot was clicked.
        int index = holder.getPage() * HEADS_PER_PAGE + slot;
        if (index >= trusted.size()) return;

        UUID removed = trusted.get(index);
        String name = plugin.getServer().getOfflinePlayer(removed).getName();
        if (name == null) name = removed.toString();

        // The name was resolved before removal only for the message. The menu then reopens on the
        // same page, which may be empty if its last head was just removed.
        plugin.getLockStorage().removeTrusted(holder.getLocation(), removed);
        player.sendMessage(plugin.getLangManager().getMessage("trust-removed", "name", name));
        open(player, holder.getLocation(), holder.getPage());
    }

    // -----------------------------------------------------------------------
    // Saisie du nom via une enclume
    // -----------------------------------------------------------------------

    private void openAnvilInput(Player player, Location containerLocation) {
        // The location is passed into the AnvilHolder because the typed name must later be applied
        // to this container.
        String title = plugin.getLangManager().getMessage("trust-anvil-title");

        // Enclume servant uniquement à saisir le nom du joueur
        Inventory anvil = plugin.getServer()
                .createInventory(new AnvilHolder(containerLocation), InventoryType.ANVIL, title);

        // Item placeholder dans le slot 0
        ItemStack placeholder = new ItemStack(Material.PAPER);
        ItemMeta meta = placeholder.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getRawMessage("trust-anvil-placeholder"));
        placeholder.setItemMeta(meta);
        // Slot 0 is the anvil's first input slot; the paper gives the player an item whose name
        // can be edited.
        anvil.setItem(0, placeholder);

        player.openInventory(anvil);
    }

    @EventHandler
    public void onAnvilClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof AnvilHolder anvilHolder)) return;
        event.setCancelled(true); // bloque tout : placement, retrait, shift-clic
        // Raw slot 2 is the anvil's result slot; only a click there confirms the typed name.
        if (event.getRawSlot() != 2) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        AnvilInventory anvilInv = (AnvilInventory) event.getInventory();
        // getRenameText holds the text currently in the anvil's name field.
        String typedName = anvilInv.getRenameText();

        // The location is read from the holder first, and the anvil is closed before any
        // validation, so it is gone whichever way the input resolves.
        Location containerLocation = anvilHolder.getLocation();
        player.closeInventory();

        // Blank or whitespace-only input ends silently; otherwise the trimmed name is used.
        if (typedName == null || typedName.trim().isEmpty()) return;
        addTrustedByName(player, containerLocation, typedName.trim());
    }

    private void addTrustedByName(Player player, Location containerLocation, String targetName) {
        OfflinePlayer target = findKnownPlayer(targetName);
        // An unknown name only produces a not-found message; nothing is written to storage.
        if (target == null) {
            player.sendMessage(plugin.getLangManager().getMessage("trust-player-not-found", "name", targetName));
            return;
        }
        // Compared by UUID, so the player's own name is rejected in any spelling that resolves to
        // them.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(plugin.getLangManager().getMessage("trust-cannot-self"));
            return;
        }
        plugin.getLockStorage().addTrusted(containerLocation, target.getUniqueId());
        // The confirmation repeats the name as typed, not the player's stored spelling.
        player.sendMessage(plugin.getLangManager().getMessage("trust-added", "name", targetName));
        open(player, containerLocation, 0);
    }

    /**
     * Looks for an online player with exactly this name first. Otherwise it scans every offline
     * player the server knows and accepts a case-insensitive name match only if that player has
     * joined before. Returns null when neither matches; the scan grows with the number of known
     * players.
     */
    private OfflinePlayer findKnownPlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
            if (offline.hasPlayedBefore() && name.equalsIgnoreCase(offline.getName())) return offline;
        }
        return null;
    }

    // -----------------------------------------------------------------------
    // Holders
    // -----------------------------------------------------------------------

    private static class Holder implements InventoryHolder {
        private final Location location;
        /**
         * Page index starting at 0, fixed for the lifetime of the opened inventory.
         */
        private final int page;

        Holder(Location location, int page) {
            this.location = location;
            this.page = page;
        }

        Location getLocation() { return location; }
        int getPage() { return page; }

        /**
         * Returns no inventory; the holder only serves as a type tag that carries the location and
         * page.
         */
        @Override
        public Inventory getInventory() { return null; }
    }

    private static class AnvilHolder implements InventoryHolder {
        /**
         * The container whose trust list receives the name typed in the anvil.
         */
        private final Location location;

        AnvilHolder(Location location) { this.location = location; }

        Location getLocation() { return location; }

        @Override
        public Inventory getInventory() { return null; }
    }

}
