/*
 * Shows a one-row menu for a locked container's hologram, with a text button and an on/off toggle,
 * and handles clicks on it. The menu's holder records the container location, which lets the click
 * handler recognise the menu and find the lock to change. Text is entered through the shared
 * chat-input manager; the lock storage is then updated, the hologram is refreshed on the container
 * and any double-chest partner, and the menu is reopened with freshly built icons. Switching a
 * hologram on is capped per player unless the player has the bypass permission.
 */
package fr.evvera.plugin.gui;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.input.ChatInputManager;
import fr.evvera.plugin.storage.LockData;
import fr.evvera.plugin.util.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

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

public class HologramGUI implements Listener {

    private static final int SIZE = 9;
    private static final int SLOT_TEXT = 3;
    private static final int SLOT_TOGGLE = 5;

    private final EvveRaPlugin plugin;
    private final ChatInputManager chatInputManager;

    public HologramGUI(EvveRaPlugin plugin, ChatInputManager chatInputManager) {
        this.plugin = plugin;
        this.chatInputManager = chatInputManager;
    }

    public void open(Player player, Location containerLocation) {
        // When no lock exists at the location, whatever the player has open is closed instead of
        // showing the menu.
        LockData data = plugin.getLockStorage().getLock(containerLocation);
        if (data == null) {
            player.closeInventory();
            return;
        }

        String title = plugin.getLangManager().getMessage("hologram-gui-title");
        Inventory inventory = plugin.getServer().createInventory(new Holder(containerLocation), SIZE, title);
        inventory.setItem(SLOT_TEXT, buildTextIcon(data));
        inventory.setItem(SLOT_TOGGLE, buildToggleIcon(data));
        player.openInventory(inventory);
    }

    private ItemStack buildTextIcon(LockData data) {
        ItemStack icon = new ItemStack(Material.NAME_TAG);
        ItemMeta meta = icon.getItemMeta();
        meta.setDisplayName(plugin.getLangManager().getMessage("hologram-edit-text-name"));
        List<String> lore = new ArrayList<>();
        // The lore shows the current text if there is one, otherwise a no-text line, and always
        // ends with the edit hint.
        if (data.hasHologramText()) {
            lore.add(plugin.getLangManager().getMessage("hologram-current-text", "text", data.getHologramText()));
        } else {
            lore.add(plugin.getLangManager().getMessage("hologram-no-text"));
        }
        lore.add(plugin.getLangManager().getMessage("hologram-edit-text-lore"));
        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    private ItemStack buildToggleIcon(LockData data) {
        // The dye colour follows only the enabled flag, while the name and lore below also depend
        // on whether text exists.
        Material material = data.isHologramEnabled() ? Material.LIME_DYE : Material.GRAY_DYE;

        ItemStack icon = new ItemStack(material);
        ItemMeta meta = icon.getItemMeta();
        List<String> lore = new ArrayList<>();

        // There are three states. Without text the toggle is shown as locked; when it is enabled
        // the lore describes switching it off; when it is disabled the lore describes switching it
        // on.
        if (!data.hasHologramText()) {
            meta.setDisplayName(plugin.getLangManager().getMessage("hologram-toggle-locked-name"));
            lore.add(plugin.getLangManager().getMessage("hologram-toggle-locked-lore"));
        } else if (data.isHologramEnabled()) {
            meta.setDisplayName(plugin.getLangManager().getMessage("hologram-toggle-on-name"));
            lore.add(plugin.getLangManager().getMessage("hologram-toggle-off-lore"));
        } else {
            meta.setDisplayName(plugin.getLangManager().getMessage("hologram-toggle-off-name"));
            lore.add(plugin.getLangManager().getMessage("hologram-toggle-on-lore"));
        }

        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        // Matching on the holder type identifies this menu; clicks in other inventories are left
        // alone.
        if (!(event.getInventory().getHolder() instanceof Holder holder)) return;

        // Cancelled first so no item can be moved while this menu is the top inventory, including
        // clicks in the player's own inventory below it.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots 0 to 8 are the menu row itself, so slots 3 and 5 cannot match a click in the
        // player inventory.
        int slot = event.getRawSlot();

        if (slot == SLOT_TEXT) {
            requestTextViaChat(player, holder.getLocation());
        } else if (slot == SLOT_TOGGLE) {
            toggleHologram(player, holder.getLocation());
        }
    }

    private void toggleHologram(Player player, Location location) {
        LockData data = plugin.getLockStorage().getLock(location);
        if (data == null) {
            player.closeInventory();
            return;
        }

        // A lock without text cannot be toggled either way. The player is told to set text first
        // and the menu stays open.
        if (!data.hasHologramText()) {
            player.sendMessage(plugin.getLangManager().getMessage("hologram-need-text-first"));
            return;
        }

        boolean newState = !data.isHologramEnabled();

        // The limit applies only when switching on, and players with evvera.admin.bypass skip it.
        if (newState && !player.hasPermission("evvera.admin.bypass") && isHologramLimitReached(player)) {
            int limit = plugin.getConfig().getInt("max-holograms-per-player", 20);
            player.sendMessage(plugin.getLangManager().getMessage("limit-holograms-reached", "limit", String.valueOf(limit)));
            return;
        }

        // After saving, both halves of the container are refreshed and the menu is reopened so the
        // toggle icon shows the new state.
        plugin.getLockStorage().setHologramEnabled(location, newState);
        refreshHologramDisplay(location);
        player.sendMessage(plugin.getLangManager().getMessage(newState ? "hologram-enabled" : "hologram-disabled"));
        open(player, location);
    }

    private boolean isHologramLimitReached(Player player) {
        int limit = plugin.getConfig().getInt("max-holograms-per-player", 20);
        // A limit of 0 or less means unlimited. With the default of 20, a player who already has
        // 20 active holograms is refused another one, since 20 >= 20. The count uses the clicking
        // player's UUID.
        if (limit <= 0) return false;
        return plugin.getLockStorage().countActiveHologramsByOwner(player.getUniqueId()) >= limit;
    }

    private void requestTextViaChat(Player player, Location location) {
        // The menu is closed so the player can type in chat. The first callback receives the typed
        // line; the second only reopens the menu unchanged.
        player.closeInventory();
        player.sendMessage(plugin.getLangManager().getMessage("hologram-chat-prompt"));
        chatInputManager.request(player,
                input -> {
                    // Stores the text, then refreshes the displayed hologram before reopening so
                    // the text icon shows the new value.
                    plugin.getLockStorage().setHologramText(location, input);
                    player.sendMessage(plugin.getLangManager().getMessage("hologram-text-set"));
                    refreshHologramDisplay(location);
                    open(player, location);
                },
                () -> open(player, location));
    }

    /**
     * A double chest is two blocks and the stored location may be either one, so the partner half
     * is refreshed too when one is found.
     */
    private void refreshHologramDisplay(Location location) {
        plugin.getHologramManager().refresh(location);
        Block other = ContainerUtil.getDoubleChestPartner(location.getBlock());
        if (other != null) plugin.getHologramManager().refresh(other.getLocation());
    }

    /**
     * Marker holder that carries the container location from open to the click handler; this class
     * never calls its inventory getter.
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
