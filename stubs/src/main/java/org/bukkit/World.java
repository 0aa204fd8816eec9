// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.TextDisplay;

public class World {
    private final Server server;
    private final String name;
    private final Map<String, Block> blocks = new LinkedHashMap<>();

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + ";" + y + ";" + z, key -> new Block(this, x, y, z));
    }

    // for the stand-in host: every block asked for so far
    public List<Block> getBlocks() { return new ArrayList<>(blocks.values()); }

    @SuppressWarnings("unchecked")
    public <T> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        if (type != TextDisplay.class) throw new IllegalArgumentException("the stand-in spawns only text displays");
        return (T) new TextDisplay(server, location.clone(), (Consumer<? super TextDisplay>) setup);
    }
}
