/*
 * Shows a paged menu of the players trusted on a locked container and handles clicks on it. Each
 * page places up to 18 player heads in the top two rows, with previous, add and next buttons in
 * the bottom row. The holder records the container location and page number, so a click can be
 * mapped back to a trusted player. Clicking a head removes that player's trust, and the add button
 * closes the menu and asks for a name in chat, which is looked up among online and previously seen
 * players. Every change goes through the lock storage and then reopens the menu.
 */
package fr.evvera.plugin.gui;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.input.ChatInputManager;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class TrustGUI implements Listener {

    /**
     * 27 slots make three rows: slots 0 to 17 hold heads and the bottom row, 18 to 26, holds the
     * buttons.
     */
    private static final int SIZE = 27;
    private static final int HEADS_PER_PAGE = 18;
    private static final int SLOT_PREV_PAGE = 18;
    private static final int SLOT_ADD = 22;
    private static final int SLOT_NEXT_PAGE = 26;

    private final EvveRaPlugin plugin;
    private final ChatInputManager chatInputManager;

    public TrustGUI(EvveRaPlugin plugin, ChatInputManager chatInputManager) {
        this.plugin = plugin;
        this.chatInputManager = chatInputManager;
    }

    public void open(Player player, Location containerLocation) {
        open(player, containerLocation, 0);
    }

    public void open(Player player, Location containerLocation, int page) {
        LockData data = plugin.getLockStorage().getLock(containerLocation);
        if (data == null) {
            player.closeInventory();
            return;
        }

        // Copied into a list for indexed access. Removal later rebuilds this list and recomputes
        // the same index, so it relies on getTrustedPlayers returning players in the same order on
        // both calls.
        List<UUID> trusted = new ArrayList<>(data.getTrustedPlayers());
        String title = plugin.getLangManager().getMessage("trust-gui-title");
        Inventory inventory = plugin.getServer().createInventory(new Holder(containerLocation, page), SIZE, title);

        // Page p shows entries p*18 to p*18+17. With 40 trusted players, page 1 starts at 18 and
        // shows 18 heads, and page 2 starts at 36 and shows 4.
        int start = page * HEADS_PER_PAGE;
        for (int i = 0; i < HEADS_PER_PAGE && start + i < trusted.size(); i++) {
            inventory.setItem(i, buildTrustedHeadIcon(trusted.get(start + i)));
        }

        // The previous arrow appears only after page 0. The next arrow appears only when entries
        // remain past this page: with 40 players, page 1 gives 18 + 18 = 36 < 40, so it shows;
        // page 2 gives 54, so it does not.
        if (page > 0) inventory.setItem(SLOT_PREV_PAGE, buildNavIcon("trust-prev-page"));
        inventory.setItem(SLOT_ADD, buildAddIcon());
        if (start + HEADS_PER_PAGE < trusted.size()) inventory.setItem(SLOT_NEXT_PAGE, buildNavIcon("trust-next-page"));

        player.openInventory(inventory);
    }

    private ItemStack buildTrustedHeadIcon(UUID uuid) {
        OfflinePlayer trusted = plugin.getServer().getOfflinePlayer(uuid);
        // A player the server has no name for is shown by UUID string.
        String name = trusted.getName() != null ? trusted.getName() : uuid.toString();
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(trusted);
        meta.setDisplayName(plugin.getLangManager().getMessage("trust-player-name", "name", name));
        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLangManager().getMessage("trust-player-remove-lore"));
        meta.setLore(lore);
        head.setItemMeta(meta);
        return head;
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

    private ItemStack buildNavIcon(String nameKey) {
        ItemStack icon = new ItemStack(Material.ARROW);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage(nameKey));
        icon.setItemMeta(meta);
        return icon;
    }

    @EventHandler
    public void onTrustMenuClick(InventoryClickEvent event) {
        // Every click is cancelled while this menu is the top inventory, so its icons cannot be
        // taken.
        if (!(event.getInventory().getHolder() instanceof Holder holder)) return;

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        int slot = event.getRawSlot();

        if (slot == SLOT_ADD) {
            requestPlayerNameViaChat(player, holder.getLocation());
            return;
        }
        // Previous is acted on only past page 0, which matches where the arrow is drawn.
        if (slot == SLOT_PREV_PAGE && holder.getPage() > 0) {
            open(player, holder.getLocation(), holder.getPage() - 1);
            return;
        }
        // Next is detected by the arrow item being present rather than by recounting, so a click
        // on the empty slot 26 of the last page does nothing.
        if (slot == SLOT_NEXT_PAGE && event.getInventory().getItem(SLOT_NEXT_PAGE) != null) {
            open(player, holder.getLocation(), holder.getPage() + 1);
            return;
        }
        // Head slots are 0 to 17. The lower bound excludes negative raw slots from clicks outside
        // the window, and clicks on empty head slots are dropped in removeTrustedAtSlot.
        if (slot >= 0 && slot < HEADS_PER_PAGE) {
            removeTrustedAtSlot(player, holder, slot);
        }
    }

    private void removeTrustedAtSlot(Player player, Holder holder, int slot) {
        LockData data = plugin.getLockStorage().getLock(holder.getLocation());
        if (data == null) return;

        List<UUID> trusted = new ArrayList<>(data.getTrustedPlayers());
        // For example, slot 5 on page 1 is index 23. If that index is past the end of the current
        // list, nothing is removed.
        int index = holder.getPage() * HEADS_PER_PAGE + slot;
        if (index >= trusted.size()) return;

        UUID toRemove = trusted.get(index);
        // The name is read before removal for the message, with the UUID string as fallback.
        String name = plugin.getServer().getOfflinePlayer(toRemove).getName();
        if (name == null) name = toRemove.toString();

        plugin.getLockStorage().removeTrusted(holder.getLocation(), toRemove);
        player.sendMessage(plugin.getLangManager().getMessage("trust-removed", "name", name));
        // Reopens the same page; if the removed head was the last one on it, that page is shown
        // without heads.
        open(player, holder.getLocation(), holder.getPage());
    }

    private void requestPlayerNameViaChat(Player player, Location location) {
        // Closed so the player can type. The typed name goes to addTrustedByName, and the other
        // callback returns to the first page.
        player.closeInventory();
        player.sendMessage(plugin.getLangManager().getMessage("trust-chat-prompt"));
        chatInputManager.request(player,
                input -> addTrustedByName(player, location, input),
                () -> open(player, location, 0));
    }

    private void addTrustedByName(Player owner, Location location, String targetName) {
        // Unknown names and the requester's own account are refused with a message. All three
        // outcomes reopen page 0.
        OfflinePlayer target = findKnownPlayer(targetName);
        if (target == null) {
            owner.sendMessage(plugin.getLangManager().getMessage("trust-player-not-found", "name", targetName));
            open(owner, location, 0);
            return;
        }
        if (target.getUniqueId().equals(owner.getUniqueId())) {
            owner.sendMessage(plugin.getLangManager().getMessage("trust-cannot-self"));
            open(owner, location, 0);
            return;
        }
        plugin.getLockStorage().addTrusted(location, target.getUniqueId());
        // The confirmation repeats the name as typed, which can differ in letter case from the
        // account name because offline lookup ignores case.
        owner.sendMessage(plugin.getLangManager().getMessage("trust-added", "name", targetName));
        open(owner, location, 0);
    }

    private OfflinePlayer findKnownPlayer(String name) {
        // An online exact match comes first. Otherwise every offline player is scanned, and the
        // first one who has played before and whose name matches ignoring case is returned.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
            if (offline.hasPlayedBefore() && name.equalsIgnoreCase(offline.getName())) return offline;
        }
        return null;
    }

    /**
     * Carries the container location and the page being shown, so a click knows which lock and
     * which slice of the trusted list it refers to.
     */
    private static class Holder implements InventoryHolder {
        private final Location location;
        private final int page;

        Holder(Location location, int page) {
            this.location = location;
            this.page = page;
        }

        Location getLocation() {
            return location;
        }

        int getPage() {
            return page;
        }

        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
