/*
 * Holds the lock record for one container: a fixed owner and lock timestamp, a changeable set of
 * trusted player ids, and hologram state. canAccess grants the owner or any trusted id.
 * getTrustedPlayers returns the live set, so callers that change it change this record.
 */
package fr.evvera.plugin.storage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Donnees d'un coffre verrouille : proprietaire, joueurs de confiance, etat du hologramme.
 * Les hologrammes sont opt-in, desactives par defaut.
 */
public class LockData {

    private final UUID owner;
    private final long lockedAt;
    private final Set<UUID> trustedPlayers;
    private boolean hologramEnabled;
    private String hologramText;

    public LockData(UUID owner, long lockedAt) {
        // The shorter constructors start with the hologram off and no text.
        this(owner, lockedAt, new HashSet<>(), false, null);
    }

    public LockData(UUID owner, long lockedAt, Set<UUID> trustedPlayers) {
        this(owner, lockedAt, trustedPlayers, false, null);
    }

    public LockData(UUID owner, long lockedAt, Set<UUID> trustedPlayers,
                    boolean hologramEnabled, String hologramText) {
        this.owner = owner;
        this.lockedAt = lockedAt;
        // A null set becomes an empty HashSet. A non-null set is kept as passed, not copied.
        this.trustedPlayers = trustedPlayers != null ? trustedPlayers : new HashSet<>();
        this.hologramEnabled = hologramEnabled;
        this.hologramText = hologramText;
    }

    public UUID getOwner() {
        return owner;
    }

    public long getLockedAt() {
        return lockedAt;
    }

    public Set<UUID> getTrustedPlayers() {
        return trustedPlayers;
    }

    public boolean isTrusted(UUID playerId) {
        return trustedPlayers.contains(playerId);
    }

    /** Le proprietaire ou un joueur de confiance peut ouvrir le coffre. */
    public boolean canAccess(UUID playerId) {
        // owner must be non-null here, since equals is called on it.
        return owner.equals(playerId) || trustedPlayers.contains(playerId);
    }

    public void addTrusted(UUID playerId) {
        trustedPlayers.add(playerId);
    }

    public void removeTrusted(UUID playerId) {
        trustedPlayers.remove(playerId);
    }

    public Set<UUID> getTrustedPlayersView() {
        // The wrapper is read-only but still shows later addTrusted and removeTrusted changes.
        return Collections.unmodifiableSet(trustedPlayers);
    }

    public boolean isHologramEnabled() {
        return hologramEnabled;
    }

    public String getHologramText() {
        return hologramText;
    }

    public boolean hasHologramText() {
        // An empty string counts as no text, just like null.
        return hologramText != null && !hologramText.isEmpty();
    }

    public void setHologramText(String text) {
        this.hologramText = text;
    }

    public void setHologramEnabled(boolean enabled) {
        this.hologramEnabled = enabled;
    }
}
