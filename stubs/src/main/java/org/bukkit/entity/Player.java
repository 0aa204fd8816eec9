// Stand-in for the Bukkit API (no registry serves it): only what EvveRa and bStats call.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;

public class Player implements OfflinePlayer, CommandSender, HumanEntity {
    private final Server server;
    private final String name;
    private final UUID id;
    private boolean op, sneaking, online;
    private long lastPlayed;
    private Inventory open;

    // called by Server; the UUID is the one an offline-mode server gives
    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }
    public boolean hasPermission(String permission) { return op; } // an op holds every permission, the others none
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean value) { sneaking = value; }
    public boolean isOnline() { return online; }
    public boolean hasPlayedBefore() { return online || lastPlayed != 0; }
    public long getLastPlayed() { return lastPlayed; }
    public void setLastPlayed(long time) { lastPlayed = time; } // by the stand-in host, from the saved world
    public Inventory getOpenInventory() { return open; }
    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    // called by the stand-in host: coming online, or leaving (last played now, open inventory dropped)
    public void setOnline(boolean value) {
        online = value;
        if (!value) {
            lastPlayed = System.currentTimeMillis();
            open = null;
        }
    }

    public void openInventory(Inventory inventory) {
        open = inventory;
        server.print("[" + name + "] opens \"" + inventory.getTitle() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.AIR) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  slot " + slot + ": " + item.getType());
            if (meta.getDisplayName() != null) line.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta.getLore() != null) meta.getLore().forEach(lore -> line.append(" | ").append(lore));
            server.print(line.toString());
        }
    }

    public void closeInventory() {
        if (open != null) server.print("[" + name + "] closes \"" + open.getTitle() + "\"");
        open = null;
    }
}
