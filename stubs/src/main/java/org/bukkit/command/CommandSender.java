// Stand-in for the Bukkit API (no registry serves it): only what EvveRa calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
