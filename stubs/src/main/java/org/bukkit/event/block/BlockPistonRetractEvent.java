// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.*;

public class BlockPistonRetractEvent extends Event implements Cancellable {
    private final List<Block> blocks;
    private boolean cancelled;

    public BlockPistonRetractEvent(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<Block> getBlocks() { return blocks; }

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean value) { cancelled = value; }
}
