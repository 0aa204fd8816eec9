// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public void setOwningPlayer(OfflinePlayer player) { owner = player; }
}
