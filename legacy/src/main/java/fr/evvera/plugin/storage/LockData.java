/*
 * Holds one lock record: the owner, the time it was taken and a set of trusted player ids that can
 * be changed after creation. Access is granted to the owner or to any id in the trusted set.
 */
package fr.evvera.plugin.storage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LockData {

    private final UUID owner;

    private final long lockedAt;

    private final Set<UUID> trustedPlayers;

    public LockData(UUID owner, long lockedAt) {
        this(owner, lockedAt, new HashSet<>());
    }

    public LockData(UUID owner, long lockedAt, Set<UUID> trustedPlayers) {
        this.owner = owner;
        this.lockedAt = lockedAt;
        // A null set is replaced by an empty HashSet, so later contains, add and remove calls
        // never run against null.
        this.trustedPlayers = trustedPlayers != null ? trustedPlayers : new HashSet<>();
    }

    public UUID getOwner() {
        return owner;
    }

    public long getLockedAt() {
        return lockedAt;
    }

    /**
     * Returns the live set, so changes made through it alter this lock directly;
     * getTrustedPlayersView gives a read-only wrapper over the same set.
     */
    public Set<UUID> getTrustedPlayers() {
        return trustedPlayers;
    }

    public boolean isTrusted(UUID playerId) {
        return trustedPlayers.contains(playerId);
    }

    public boolean canAccess(UUID playerId) {
        return owner.equals(playerId) || trustedPlayers.contains(playerId);
    }

    public void addTrusted(UUID playerId) {
        trustedPlayers.add(playerId);
    }

    public void removeTrusted(UUID playerId) {
        trustedPlayers.remove(playerId);
    }

    public Set<UUID> getTrustedPlayersView() {
        return Collections.unmodifiableSet(trustedPlayers);
    }
}
