/*
 * Stores each player's auto-lock on/off choice in memory and in player-prefs.yml under
 * "autolock.<uuid>". load() must run before save() or setAutoLockEnabled, because both write
 * through the YamlConfiguration it creates. Each change rewrites the whole file.
 */
package fr.evvera.plugin.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerPreferences {

    private final JavaPlugin plugin;

    private final File file;

    private YamlConfiguration config;

    private final Map<UUID, Boolean> autoLockCache = new HashMap<>();

    public PlayerPreferences(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "player-prefs.yml");
    }

    public void load() {
        if (!file.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Impossible de creer player-prefs.yml", e);
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
        // A reload replaces the cache; keys that are not valid UUIDs are logged and skipped.
        autoLockCache.clear();
        if (config.isConfigurationSection("autolock")) {
            for (String key : config.getConfigurationSection("autolock").getKeys(false)) {
                try {
                    UUID id = UUID.fromString(key);
                    // getBoolean gives false for a value that is missing or not a boolean.
                    autoLockCache.put(id, config.getBoolean("autolock." + key));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID invalide dans player-prefs.yml, ignore : " + key);
                }
            }
        }
    }

    public void save() {
        // Clearing the section first keeps the file an exact copy of the cache, including players
        // whose entry was overwritten.
        config.set("autolock", null);
        for (Map.Entry<UUID, Boolean> entry : autoLockCache.entrySet()) {
            config.set("autolock." + entry.getKey(), entry.getValue());
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Impossible de sauvegarder player-prefs.yml", e);
        }
    }

    public boolean isAutoLockEnabled(UUID playerId) {
        // A player with no stored entry counts as disabled.
        return autoLockCache.getOrDefault(playerId, false);
    }

    public void setAutoLockEnabled(UUID playerId, boolean enabled) {
        autoLockCache.put(playerId, enabled);
        save();
    }
}
