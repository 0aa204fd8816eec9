// Stand-in for the Bukkit API (no registry serves it): only what EvveRa and bStats call.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final BukkitScheduler scheduler;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World(this, "world");
    private final Map<UUID, Player> players = new LinkedHashMap<>();

    // called by the stand-in host
    public Server(Consumer<String> out, BukkitScheduler scheduler) {
        this.out = out;
        this.scheduler = scheduler;
    }

    // printed by the stand-in host
    public void print(String line) { out.accept(line); }

    // for the stand-in host: the known player of that name, else a new record
    public Player player(String name) {
        Player player = new Player(this, name);
        return players.computeIfAbsent(player.getUniqueId(), id -> player);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * Only the one world named world exists here, so every other name gives null.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    /**
     * Any size is accepted here, while Bukkit throws IllegalArgumentException for a chest
     * inventory whose size is not a multiple of 9.
     */
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        return known != null ? known : new OfflinePlayer() {
            public String getName() { return null; }
            public UUID getUniqueId() { return id; }
            public boolean hasPlayedBefore() { return false; }
            public long getLastPlayed() { return 0; }
        };
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().stream().filter(Player::hasPlayedBefore).toArray(OfflinePlayer[]::new);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }
}
