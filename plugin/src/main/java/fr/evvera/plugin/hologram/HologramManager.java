/*
 * Shows a floating text above each locked container whose lock has the hologram enabled and a text
 * set, keeping one TextDisplay per block in a map keyed like the lock keys, "world;x;y;z". The
 * constructor walks every stored lock once and calls refresh for each qualifying lock whose world
 * is loaded. refresh is the only public method: it first removes any display the map holds for the
 * block, then spawns a new one only if the lock still qualifies and the block type supports
 * holograms. Displays are not persistent, so each start rebuilds them this way.
 */
package fr.evvera.plugin.hologram;

import fr.evvera.plugin.EvveRaPlugin;
import fr.evvera.plugin.storage.LockData;
import fr.evvera.plugin.util.ContainerUtil;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.TextDisplay;

/**
 * Hologrammes (TextDisplay) au-dessus des conteneurs verrouilles dont
 * l'hologramme est active. Non persistants : le gestionnaire les recree
 * au demarrage a partir de locks.yml.
 */
public class HologramManager {

    private final EvveRaPlugin plugin;
    /**
     * Holds at most one display per block key, because refresh removes the old entry before it
     * puts a new one.
     */
    private final Map<String, TextDisplay> displays = new HashMap<>();

    public HologramManager(EvveRaPlugin plugin) {
        this.plugin = plugin;
        for (Map.Entry<String, LockData> entry : plugin.getLockStorage().getAllLocks().entrySet()) {
            LockData data = entry.getValue();
            // Skips before parsing the key; refresh would also return for these locks, but only
            // after a lookup.
            if (!data.isHologramEnabled() || !data.hasHologramText()) continue;

            // Cle au format "world;x;y;z"
            String[] parts = entry.getKey().split(";");
            // A lock in an unknown or unloaded world gets no hologram until something calls
            // refresh for it later.
            World world = Bukkit.getWorld(parts[0]);
            if (world == null) continue;
            // For the key "world;0;64;0", parts gives block (0, 64, 0), whose location then goes
            // through the same path as any later change.
            refresh(world.getBlockAt(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3])).getLocation());
        }
    }

    /** Retire l'hologramme du bloc puis le reaffiche s'il doit l'etre, avec le texte actuel. */
    public void refresh(Location location) {
        Block block = location.getBlock();
        // Built in the same format as the stored keys, so a display spawned from the constructor
        // is found and removed by a later refresh on that block.
        String key = block.getWorld().getName() + ";" + block.getX() + ";" + block.getY() + ";" + block.getZ();

        // Removing first means a changed text replaces the entity instead of stacking a second
        // one, and a disabled or deleted lock leaves nothing behind.
        TextDisplay old = displays.remove(key);
        if (old != null) {
            old.remove();
        }

        LockData data = plugin.getLockStorage().getLock(block.getLocation());
        // Any failed condition leaves the block with no display, since the old one is already
        // gone.
        if (data == null || !data.isHologramEnabled() || !data.hasHologramText()
                || !ContainerUtil.supportsHologram(block.getType())) {
            return;
        }

        // Block (0, 64, 0) gives (0.5, 65.25, 0.5): centred on the block and a quarter block above
        // its top face.
        Location above = block.getLocation().add(0.5, 1.25, 0.5);
        // The consumer runs before the entity is added to the world, so it never appears without
        // its text or as a persistent entity.
        displays.put(key, block.getWorld().spawn(above, TextDisplay.class, display -> {
            display.setText(data.getHologramText());
            // Keeps the entity out of the saved chunk; otherwise a restart would load the old
            // entity and the constructor would add a second one.
            display.setPersistent(false);
        }));
    }
}
