// Stand-in for the Bukkit API (no registry serves it): only what EvveRa and bStats call.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    // called by the stand-in host
    public static void setServer(Server value) { server = value; }
    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static String getName() { return "EvveRa stand-in host"; }
    public static String getVersion() { return "stand-in"; }
    public static boolean getOnlineMode() { return false; }
}
