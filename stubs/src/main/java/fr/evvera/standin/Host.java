// Stand-in host: plays the Minecraft server's part for EvveRa (not a server).
package fr.evvera.standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs a plug-in: one action per line, printing what players would see; the world persists in world/world.yml. */
public class Host {
    private static final String USAGE = "usage: join NAME [op] | quit NAME | place NAME MATERIAL X Y Z | break NAME X Y Z"
            + " | use NAME X Y Z [sneak] | click NAME SLOT | chat NAME TEXT... | cmd NAME|console COMMAND ARGS..."
            + " | explode X Y Z RADIUS | push X Y Z | pull X Y Z | move X1 Y1 Z1 X2 Y2 Z2 | tick [N] | stop";

    private static final class Offline extends RuntimeException {
        Offline(String name) { super(name + " is not online", null, false, false); }
    }

    private final File workDir, pluginFile, worldFile;
    private final PrintStream echo;
    private final StringBuilder out = new StringBuilder();
    private final Ticks ticks = new Ticks();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[console] " + message); }
        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "CONSOLE"; }
    };
    private Server server;
    private World world;
    private JavaPlugin plugin;
    private ConfigurationSection commands;
    private URLClassLoader loader;
    private boolean stopped;

    /** plugin: a plug-in jar or classes directory; echo (may be null) also gets what is printed. Nothing starts yet. */
    public Host(File workDir, File plugin, PrintStream echo) {
        this.workDir = workDir;
        this.pluginFile = plugin;
        this.worldFile = new File(workDir, "world/world.yml");
        this.echo = echo;
    }

    // Each public method returns what it printed.
    public String start() { return capture(this::load); }
    public String run(String line) { return capture(() -> execute(line)); }
    public String stop() { return capture(this::shutdown); }

    /** As the use verb when the interaction went through; no tick. */
    public String openContainer(String player, int x, int y, int z) {
        return capture(() -> {
            Block block = world.getBlockAt(x, y, z);
            try {
                if (isContainer(block.getType())) open(online(player), block); else print("no container at " + at(block));
            } catch (Offline e) {
                print(e.getMessage());
            }
        });
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) throw new IllegalArgumentException("usage: java -jar HOST_JAR PLUGIN_JAR");
        Host host = new Host(new File("."), new File(args[0]), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) host.run(line);
        host.stop();
        System.exit(0);
    }

    private String capture(Runnable action) {
        out.setLength(0);
        action.run();
        return out.toString();
    }

    private synchronized void print(String line) {
        String text = line.replaceAll("\u00a7.", "") + "\n";
        out.append(text);
        if (echo != null) echo.print(text);
    }

    private void load() {
        PluginDescriptionFile description;
        try {
            loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Host.class.getClassLoader());
            URL url = Objects.requireNonNull(loader.findResource("plugin.yml"), "plugin.yml");
            YamlConfiguration yml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                yml = YamlConfiguration.loadConfiguration(reader);
            }
            description = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"), yml.getString("main"));
            commands = yml.getConfigurationSection("commands");
            server = new Server(this::print, ticks);
            Bukkit.setServer(server);
            world = server.getWorld("world");
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(worldFile);
            for (String key : saved.getKeys(true)) {
                String[] part = key.split("[.;]");
                if (part[0].equals("blocks") && part.length == 4) {
                    world.getBlockAt(Integer.parseInt(part[1]), Integer.parseInt(part[2]), Integer.parseInt(part[3]))
                            .setType(Material.valueOf(saved.getString(key)));
                } else if (part[0].equals("players") && part.length == 2) {
                    Player player = server.player(part[1]);
                    player.setOp(saved.getBoolean(key + ".op"));
                    player.setLastPlayed(saved.getLong(key + ".last-played"));
                } else if (part[0].equals("chests") && part.length == 4) {
                    block(part, 1).joinChest(block(saved.getString(key).split(";"), 0));
                }
            }
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + pluginFile, e);
        }
        plugin.init(server, description, new File(workDir, "plugins/" + description.getName()));
        enable(true);
    }

    private void enable(boolean on) {
        String name = plugin.getDescription().getName();
        try {
            plugin.setEnabled(on);
        } catch (RuntimeException | Error e) {
            print("[" + name + "] SEVERE: Error occurred while " + (on ? "enabling " : "disabling ") + name + ": " + e);
        }
    }

    private void shutdown() {
        if (plugin == null || stopped) return;
        stopped = true;
        enable(false);
        server.getOnlinePlayers().forEach(player -> player.setOnline(false));
        YamlConfiguration saved = new YamlConfiguration();
        for (Block block : world.getBlocks()) {
            if (block.getType() != Material.AIR) saved.set("blocks." + at(block).replace(' ', ';'), block.getType().name());
            if (block.getPartner() != null) saved.set("chests." + at(block).replace(' ', ';'), at(block.getPartner()).replace(' ', ';'));
        }
        for (OfflinePlayer known : server.getOfflinePlayers()) {
            saved.set("players." + known.getName() + ".op", ((Player) known).isOp());
            saved.set("players." + known.getName() + ".last-played", known.getLastPlayed());
        }
        try {
            saved.save(worldFile);
            loader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void execute(String line) {
        String text = line.trim();
        if (stopped || text.isEmpty() || text.startsWith("#")) return;
        try {
            if (act(text.split("\\s+"), text)) ticks.advance(1);
        } catch (Offline e) {
            print(e.getMessage());
            ticks.advance(1);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print(USAGE);
        }
    }

    /** Carries out one line; false for tick and stop, which advance no tick of their own. */
    private boolean act(String[] a, String text) {
        switch (a[0]) {
            // Unlike a real Bukkit server, which fires PlayerJoinEvent when a player joins, this
            // verb fires no event at all, though quit does fire PlayerQuitEvent.
            case "join" -> {
                args(a, 2, 3, a.length == 2 || a[2].equals("op"));
                Player player = server.player(a[1]);
                player.setOp(a.length == 3);
                player.setOnline(true);
                print(a[1] + " joined");
            }
            case "quit" -> {
                args(a, 2, 2, true);
                Player player = online(a[1]);
                call(new PlayerQuitEvent(player));
                player.setOnline(false);
                print(player.getName() + " left");
            }
            case "place" -> {
                args(a, 6, 6, true);
                Material type = Material.valueOf(a[2].toUpperCase(Locale.ROOT)), before;
                Block block = block(a, 3);
                BlockPlaceEvent event = new BlockPlaceEvent(block, online(a[1]));
                before = block.getType();
                block.setType(type);
                join(block);
                call(event);
                if (event.isCancelled()) block.setType(before);
                print((event.isCancelled() ? "not placed " : "placed ") + type + " at " + at(block));
            }
            case "break" -> {
                args(a, 5, 5, true);
                Block block = block(a, 2);
                BlockBreakEvent event = new BlockBreakEvent(block, online(a[1]));
                call(event);
                destroy(block, event.isCancelled());
            }
            case "use" -> {
                args(a, 5, 6, a.length == 5 || a[5].equals("sneak"));
                Block block = block(a, 2);
                Player player = online(a[1]);
                Inventory before = player.getOpenInventory();
                player.setSneaking(a.length == 6);
                PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, block);
                call(event);
                player.setSneaking(false);
                if (!event.isCancelled() && player.getOpenInventory() == before && isContainer(block.getType())) open(player, block);
            }
            case "click" -> {
                args(a, 3, 3, true);
                int slot = Integer.parseInt(a[2]);
                Player player = online(a[1]);
                Inventory open = player.getOpenInventory();
                if (open == null) print(player.getName() + " has no inventory open"); else call(new InventoryClickEvent(open, player, slot));
            }
            case "chat" -> {
                args(a, 3, a.length, true);
                Player player = online(a[1]);
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text.split("\\s+", 3)[2]);
                // A real server fires AsyncPlayerChatEvent for player chat off the main thread;
                // here it runs on the host's own thread.
                call(event);
                if (!event.isCancelled()) print("<" + player.getName() + "> " + event.getMessage());
            }
            case "cmd" -> command(a);
            case "explode" -> explode(a);
            case "push", "pull" -> {
                args(a, 4, 4, true);
                boolean push = a[0].equals("push");
                Block block = block(a, 1), to = block.getRelative(push ? BlockFace.EAST : BlockFace.WEST);
                Event event = push ? new BlockPistonExtendEvent(List.of(block)) : new BlockPistonRetractEvent(List.of(block));
                call(event);
                if (((Cancellable) event).isCancelled()) {
                    destroy(block, true);
                } else {
                    print((push ? "pushed " : "pulled ") + block.getType() + " from " + at(block) + " to " + at(to));
                    to.setType(block.getType());
                    block.setType(Material.AIR);
                }
            }
            case "move" -> {
                args(a, 7, 7, true);
                Inventory source = block(a, 1).getState().getInventory(), destination = block(a, 4).getState().getInventory();
                InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, new ItemStack(Material.STONE), destination, destination);
                call(event);
                print(event.isCancelled() ? "blocked" : "moved");
            }
            case "tick" -> {
                long n = a.length == 1 ? 1 : Long.parseLong(a[1]);
                args(a, 1, 2, n >= 0);
                ticks.advance(n);
                return false;
            }
            case "stop" -> {
                args(a, 1, 1, true);
                shutdown();
                return false;
            }
            default -> throw new IllegalArgumentException();
        }
        return true;
    }

    /** A command of plugin.yml goes to onCommand; false back prints its usage. */
    private void command(String[] a) {
        args(a, 3, a.length, true);
        CommandSender sender = a[1].equals("console") ? console : online(a[1]);
        // A command is matched by its plugin.yml key, ignoring case; unlike Bukkit, the stub
        // resolves no aliases and checks no command permission before onCommand.
        String name = commands == null ? null : commands.getKeys(false).stream().filter(a[2]::equalsIgnoreCase).findFirst().orElse(null);
        if (name == null) {
            print("unknown command " + a[2]);
            return;
        }
        boolean done = true;
        try {
            done = plugin.onCommand(sender, new Command(name), a[2], Arrays.copyOfRange(a, 3, a.length));
        } catch (RuntimeException | Error e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + a[2] + "'", e);
        }
        String usage = commands.getString(name + ".usage");
        if (!done && usage != null) sender.sendMessage(usage.replace("<command>", a[2]));
    }

    /** Every non-AIR block within the radius; those still listed after the event are destroyed. */
    private void explode(String[] a) {
        args(a, 5, 5, true);
        Block center = block(a, 1);
        double radius = Double.parseDouble(a[4]);
        List<Block> hit = new ArrayList<>();
        for (Block block : world.getBlocks()) {
            int dx = block.getX() - center.getX(), dy = block.getY() - center.getY(), dz = block.getZ() - center.getZ();
            if (block.getType() != Material.AIR && dx * dx + dy * dy + dz * dz <= radius * radius) hit.add(block);
        }
        hit.sort(Comparator.comparingInt(Block::getX).thenComparingInt(Block::getY).thenComparingInt(Block::getZ));
        EntityExplodeEvent event = new EntityExplodeEvent(new ArrayList<>(hit));
        call(event);
        hit.forEach(block -> destroy(block, !event.blockList().contains(block)));
    }

    private void open(Player player, Block block) {
        Inventory inventory = block.getState().getInventory();
        InventoryOpenEvent event = new InventoryOpenEvent(inventory, player);
        call(event);
        if (!event.isCancelled()) player.openInventory(inventory);
    }

    /** A chest placed beside a single chest of its kind (a copper chest beside any copper chest) joins it into a double chest. */
    private static void join(Block block) {
        String type = block.getType().name();
        for (BlockFace face : List.of(BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)) {
            Block next = block.getRelative(face);
            if (block.getPartner() == null && next.getPartner() == null && (type.matches("(TRAPPED_)?CHEST") && next.getType() == block.getType()
                    || type.endsWith("COPPER_CHEST") && next.getType().name().endsWith("COPPER_CHEST"))) {
                block.joinChest(next);
            }
        }
    }

    /** What EvveRa can lock. */
    private static boolean isContainer(Material type) {
        return type.name().matches("(TRAPPED_)?CHEST|(BLAST_)?FURNACE|SMOKER|BARREL|HOPPER|DISPENSER|DROPPER|.*SHULKER_BOX|.*COPPER_CHEST");
    }

    private void destroy(Block block, boolean kept) {
        print((kept ? "kept " : "broken ") + block.getType() + " at " + at(block));
        if (!kept) block.setType(Material.AIR);
    }

    private void call(Event event) { server.getPluginManager().callEvent(event); }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new Offline(name);
        return player;
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static void args(String[] a, int min, int max, boolean valid) {
        if (a.length < min || a.length > max || !valid) throw new IllegalArgumentException();
    }

    private static String at(Block block) { return block.getX() + " " + block.getY() + " " + block.getZ(); }
}
