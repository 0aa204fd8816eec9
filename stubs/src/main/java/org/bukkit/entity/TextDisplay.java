// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.entity;

import java.util.Locale;
import java.util.function.Consumer;
import org.bukkit.*;

public class TextDisplay {
    private final Server server;
    private final Location location;
    private String text;
    private boolean persistent = true;

    // called by World.spawn: set up, then shown
    public TextDisplay(Server server, Location location, Consumer<? super TextDisplay> setup) {
        this.server = server;
        this.location = location;
        if (setup != null) setup.accept(this);
        print("spawned");
    }

    public String getText() { return text; }
    public void setText(String value) { text = value; }
    public void setPersistent(boolean value) { persistent = value; }

    public void remove() { print("removed"); }

    private void print(String what) {
        server.print(String.format(Locale.ROOT, "text display %s at %.2f %.2f %.2f: %s",
                what, location.getX(), location.getY(), location.getZ(), text));
    }
}
