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

/**
 * Stockage des coffres verrouilles dans locks.yml.
 * Les coffres doubles (2 blocs) ont leurs deux moitiees indexees
 * par des cles de location distinctes mais operations sur les deux.
 *
 * - markDirty() flag uniquement, ecriture differee via flush().
 * - flushNow() pour ecriture immediate.
 */
public class LockStorage {

    private final JavaPlugin plugin;
    private final File file;
    private YamlConfiguration config;
    /**
     * One entry per block, keyed "world;x;y;z"; a double chest has two independent entries.
     */
    private final Map<String, LockData> cache = new HashMap<>();
    /**
     * Tells flush() whether anything changed since the last write.
     */
    private volatile boolean dirty = false;

    public LockStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "locks.yml");
    }

    public void load() {
        if (!file.exists()) {
            // On first run the folder and an empty file are created. If creation fails, the error
            // is logged and loading continues with an empty configuration.
            plugin.getDataFolder().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Impossible de creer locks.yml", e);
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
        // A reload replaces the whole cache, so unsaved changes are lost.
        cache.clear();

        if (config.isConfigurationSection("locks")) {
            for (String key : config.getConfigurationSection("locks").getKeys(false)) {
                String path = "locks." + key;
                String ownerStr = config.getString(path + ".owner");
                // A missing timestamp reads as 0.
                long lockedAt = config.getLong(path + ".locked-at");

                // Entries without an owner are skipped without a warning.
                if (ownerStr == null) continue;

                try {
                    UUID owner = UUID.fromString(ownerStr);

                    // Charger les joueurs de confiance
                    Set<UUID> trusted = new HashSet<>();
                    // A bad trusted UUID is skipped alone; the rest of the lock is kept.
                    for (String raw : config.getStringList(path + ".trusted")) {
                        try {
                            trusted.add(UUID.fromString(raw));
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("UUID de confiance invalide pour " + key + ", ignore.");
                        }
                    }

                    // Charger l'etat de l'hologramme
                    boolean hologramEnabled = config.getBoolean(path + ".hologram-enabled", false);
                    // A missing text loads as null.
                    String hologramText = config.getString(path + ".hologram-text", null);

                    cache.put(key, new LockData(owner, lockedAt, trusted,
                            hologramEnabled, hologramText));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("UUID invalide pour le verrou " + key + ", ignore.");
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Sauvegarde differee
    // ---------------------------------------------------------------

    private void markDirty() {
        this.dirty = true;
    }

    /**
     * Skips the write when nothing has been marked since the last one.
     */
    public void flush() {
        if (!dirty) return;
        writeToDisk();
        this.dirty = false;
    }

    public void flushNow() {
        writeToDisk();
        this.dirty = false;
    }

    private void writeToDisk() {
        // The section is cleared first, so removed locks and cleared fields do not survive from
        // the previous write.
        config.set("locks", null);
        for (Map.Entry<String, LockData> entry : cache.entrySet()) {
            String path = "locks." + entry.getKey();
            LockData data = entry.getValue();
            config.set(path + ".owner", data.getOwner().toString());
            config.set(path + ".locked-at", data.getLockedAt());

            // Sauvegarder les joueurs de confiance
            if (!data.getTrustedPlayers().isEmpty()) {
                // An empty trusted list is not written, and load reads a missing list as empty.
                List<String> trustedRaw = new ArrayList<>();
                for (UUID id : data.getTrustedPlayers()) {
                    trustedRaw.add(id.toString());
                }
                config.set(path + ".trusted", trustedRaw);
            }

            // Sauvegarder l'etat de l'hologramme
            config.set(path + ".hologram-enabled", data.isHologramEnabled());
            if (data.hasHologramText()) {
                config.set(path + ".hologram-text", data.getHologramText());
            }
        }
        try {
            // Save errors are logged, not thrown.
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Impossible de sauvegarder locks.yml", e);
        }
    }

    // ---------------------------------------------------------------
    // API principale
    // ---------------------------------------------------------------

    public void lock(Location location, UUID owner) {
        // Replaces any existing entry for the block with a fresh one stamped with the current
        // time.
        cache.put(keyOf(location), new LockData(owner, System.currentTimeMillis()));
        markDirty();
    }

    public void unlock(Location location) {
        // Touches only this block; callers unlock a double chest's partner themselves.
        cache.remove(keyOf(location));
        markDirty();
    }

    public boolean isLocked(Location location) {
        return cache.containsKey(keyOf(location));
    }

    public LockData getLock(Location location) {
        return cache.get(keyOf(location));
    }

    /** Ajoute un joueur de confiance aux deux moitiees d'un coffre double. */
    public void addTrusted(Location location, UUID playerId) {
        // Does nothing when the location is not locked.
        LockData data = cache.get(keyOf(location));
        if (data == null) return;

        data.addTrusted(playerId);

        // Propager au partenaire si coffre double
        LockData partnerData = getPartnerLockData(location);
        if (partnerData != null) {
            partnerData.addTrusted(playerId);
        }

        markDirty();
    }

    /** Retire un joueur de confiance des deux moitiees d'un coffre double. */
    public void removeTrusted(Location location, UUID playerId) {
        LockData data = cache.get(keyOf(location));
        if (data == null) return;

        data.removeTrusted(playerId);

        // Propager au partenaire si coffre double
        LockData partnerData = getPartnerLockData(location);
        if (partnerData != null) {
            partnerData.removeTrusted(playerId);
        }

        markDirty();
    }

    /**
     * Transfere la propriete du coffre vers un nouveau proprietaire.
     * L'ancien proprietaire devient joueur de confiance.
     * Propage aux deux moitiees si coffre double.
     */
    public void transferOwnership(Location location, UUID newOwnerId) {
        LockData data = cache.get(keyOf(location));
        if (data == null) return;

        // Each half's entry is replaced by a new LockData rather than changed in place.
        transferSingle(location, data, newOwnerId);

        // Propager au partenaire si coffre double
        LockData partnerData = getPartnerLockData(location);
        if (partnerData != null) {
            // Only the partner's data was returned, so its block is looked up again to get its
            // key.
            Block partnerBlock = ContainerUtil.getDoubleChestPartner(location.getBlock());
            if (partnerBlock != null) {
                transferSingle(partnerBlock.getLocation(), partnerData, newOwnerId);
            }
        }

        markDirty();
    }

    /** Transfere la propriete d'une seule entree de cache. */
    private void transferSingle(Location location, LockData oldData, UUID newOwnerId) {
        UUID oldOwnerId = oldData.getOwner();
        Set<UUID> trusted = new HashSet<>(oldData.getTrustedPlayers());
        // The new owner leaves the trusted set and the old owner joins it. Example: owner A with
        // trusted {B, C}, transferred to B, becomes owner B with trusted {A, C}. The timestamp and
        // hologram settings are kept.
        trusted.remove(newOwnerId);
        trusted.add(oldOwnerId);

        cache.put(keyOf(location), new LockData(newOwnerId, oldData.getLockedAt(),
                trusted, oldData.isHologramEnabled(), oldData.getHologramText()));
    }

    /** Retourne le LockData du partenaire d'un coffre double, ou null si pas double. */
    private LockData getPartnerLockData(Location location) {
        Block partner = ContainerUtil.getDoubleChestPartner(location.getBlock());
        if (partner == null) return null;
        return cache.get(keyOf(partner.getLocation()));
    }

    /** Definit le texte de l'hologramme et propage a la 2eme moitie si coffre double. */
    public void setHologramText(Location location, String text) {
        LockData data = cache.get(keyOf(location));
        if (data == null) return;

        data.setHologramText(text);

        LockData partnerData = getPartnerLockData(location);
        if (partnerData != null) {
            partnerData.setHologramText(text);
        }

        markDirty();
    }

    /**
     * Active/desactive l'hologramme et propage a la 2eme moitie si coffre double.
     * Ne fait rien si aucun texte n'a ete defini.
     */
    public void setHologramEnabled(Location location, boolean enabled) {
        LockData data = cache.get(keyOf(location));
        // Does nothing without text. The partner is checked on its own, so two halves with
        // different text states can end up with different flags.
        if (data == null || !data.hasHologramText()) return;

        data.setHologramEnabled(enabled);

        LockData partnerData = getPartnerLockData(location);
        if (partnerData != null && partnerData.hasHologramText()) {
            partnerData.setHologramEnabled(enabled);
        }

        markDirty();
    }

    /** Compte les verrous d'un joueur. */
    public int countLocksByOwner(UUID ownerId) {
        int count = 0;
        for (LockData data : cache.values()) {
            if (data.getOwner().equals(ownerId)) count++;
        }
        return count;
    }

    /** Compte les hologrammes actives d'un joueur. */
    public int countActiveHologramsByOwner(UUID ownerId) {
        int count = 0;
        // Each half counts separately, so an enabled double-chest hologram counts 2.
        for (LockData data : cache.values()) {
            if (data.getOwner().equals(ownerId) && data.isHologramEnabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a copy of the map, so callers may iterate it or remove from it freely. The LockData
     * values are the same objects as in the cache.
     */
    public Map<String, LockData> getAllLocks() {
        return new HashMap<>(cache);
    }

    /** Supprime un verrou par sa cle brute (format "world;x;y;z"), sans reconstituer la Location. */
    public void removeByKey(String key) {
        cache.remove(key);
        markDirty();
    }

    /**
     * Coordinates are floored to the block, so (10.7, 64.0, -3.2) in "world" gives
     * "world;10;64;-4".
     */
    private String keyOf(Location loc) {
        return loc.getWorld().getName() + ";" + loc.getBlockX()
                + ";" + loc.getBlockY() + ";" + loc.getBlockZ();
    }
}
