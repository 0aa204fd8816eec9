/*
 * Keeps container locks in an in-memory map keyed by world and block coordinates, and mirrors that
 * map to locks.yml in the plugin data folder. load() must run before anything that saves, because
 * save() writes through the YamlConfiguration that load() creates. Every call that changes the map
 * (lock, unlock, trust changes, removeByKey) rewrites the whole file at once. A trust change on
 * one block is copied to the other half of a double chest when that half has its own lock entry.
 */
package fr.evvera.plugin.storage;

import fr.evvera.plugin.util.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LockStorage {

    private final JavaPlugin plugin;

    private final File file;

    private YamlConfiguration config;

    /**
     * Keys come from keyOf: a block at (10, 64, -3) in world "world" gives "world;10;64;-3", and
     * the same strings are the section names under "locks" in the file.
     */
    private final Map<String, LockData> cache = new HashMap<>();

    public LockStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "locks.yml");
    }

    /**
     * Creates the folder and an empty file if needed, then rebuilds the cache. An entry with no
     * owner or an unreadable owner UUID is skipped; an unreadable trusted UUID is dropped alone
     * and the rest of the lock is kept.
     */
    public void load() {
        if (!file.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Impossible de creer locks.yml", e);
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
        // Clearing first makes a reload replace the cache rather than merge into it, so entries
        // removed from the file also vanish from memory.
        cache.clear();
        if (config.isConfigurationSection("locks")) {
            for (String key : config.getConfigurationSection("locks").getKeys(false)) {
                String path = "locks." + key;
                String ownerStr = config.getString(path + ".owner");
                // A missing locked-at value reads as 0.
                long lockedAt = config.getLong(path + ".locked-at");
                if (ownerStr == null) {
                    continue;
                }
                try {
                    UUID owner = UUID.fromString(ownerStr);
                    Set<UUID> trusted = new HashSet<>();
                    List<String> trustedRaw = config.getStringList(path + ".trusted");
                    for (String raw : trustedRaw) {
                        try {
                            trusted.add(UUID.fromString(raw));
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("UUID de confiance invalide pour " + key + ", ignore.");
                        }
                    }
                    cache.put(key, new LockData(owner, lockedAt, trusted));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID invalide pour le verrou " + key + ", ignore.");
                }
            }
        }
    }

    public void save() {
        // Wiping the whole section first ensures that locks removed from the cache are also
        // removed from the file.
        config.set("locks", null);
        for (Map.Entry<String, LockData> entry : cache.entrySet()) {
            String path = "locks." + entry.getKey();
            LockData data = entry.getValue();
            config.set(path + ".owner", data.getOwner().toString());
            config.set(path + ".locked-at", data.getLockedAt());
            // An empty trusted set writes no key at all; load() then reads the absent list as
            // empty, so the data round-trips unchanged.
            if (!data.getTrustedPlayers().isEmpty()) {
                List<String> trustedRaw = new ArrayList<>();
                for (UUID id : data.getTrustedPlayers()) {
                    trustedRaw.add(id.toString());
                }
                config.set(path + ".trusted", trustedRaw);
            }
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Impossible de sauvegarder locks.yml", e);
        }
    }

    public void lock(Location location, UUID owner) {
        // Replaces any lock already on the same block, which also discards that lock's trusted
        // list.
        cache.put(keyOf(location), new LockData(owner, System.currentTimeMillis()));
        save();
    }

    public void unlock(Location location) {
        cache.remove(keyOf(location));
        save();
    }

    public boolean isLocked(Location location) {
        return cache.containsKey(keyOf(location));
    }

    public LockData getLock(Location location) {
        return cache.get(keyOf(location));
    }

    /**
     * Does nothing when this block is not locked, so the partner half is left untouched as well.
     */
    public void addTrusted(Location location, UUID playerId) {
        LockData data = cache.get(keyOf(location));
        if (data == null) {
            return;
        }
        data.addTrusted(playerId);
        // Only a partner lock that already exists is updated; no entry is created for an unlocked
        // partner.
        LockData partnerData = getPartnerLockData(location);
        if (partnerData != null) {
            partnerData.addTrusted(playerId);
        }
        save();
    }

    public void removeTrusted(Location location, UUID playerId) {
        LockData data = cache.get(keyOf(location));
        if (data == null) {
            return;
        }
        data.removeTrusted(playerId);
        LockData partnerData = getPartnerLockData(location);
        if (partnerData != null) {
            partnerData.removeTrusted(playerId);
        }
        save();
    }

    /**
     * Returns null when ContainerUtil reports no partner block, or when the partner block has no
     * lock entry.
     */
    private LockData getPartnerLockData(Location location) {
        Block block = location.getBlock();
        Block partner = ContainerUtil.getDoubleChestPartner(block);
        if (partner == null) {
            return null;
        }
        return cache.get(keyOf(partner.getLocation()));
    }

    public Map<String, LockData> getAllLocks() {
        // The map is copied, so callers can loop over it while calling removeByKey, but the
        // LockData values inside are shared with the cache.
        return new HashMap<>(cache);
    }

    /**
     * Takes a raw key in keyOf format, such as one obtained from getAllLocks().
     */
    public void removeByKey(String key) {
        cache.remove(key);
        save();
    }

    /**
     * Block coordinates drop the fractional part, so every position inside the same block maps to
     * the same key.
     */
    private String keyOf(Location location) {
        return location.getWorld().getName() + ";"
                + location.getBlockX() + ";"
                + location.getBlockY() + ";"
                + location.getBlockZ();
    }
}
