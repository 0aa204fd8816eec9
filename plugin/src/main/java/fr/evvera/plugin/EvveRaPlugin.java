/*
 * Bootstraps the container-locking plugin. On enable it loads config, language, lock storage and
 * player preferences, then builds a shared chat-input manager and the three menus that use it, and
 * registers them with the container protection listeners. It then starts cleanup, periodic save,
 * update-check and metrics tasks. Every component receives the plugin instance and reaches the
 * shared services through its getters, so those fields are set before anything that reads them is
 * created. The evvera command switches the server language or a player's auto-lock preference, and
 * onDisable writes locks and preferences back to disk.
 */
package fr.evvera.plugin;

import fr.evvera.plugin.gui.HologramGUI;
import fr.evvera.plugin.gui.TrustGUI;
import fr.evvera.plugin.gui.EvveRaGUI;
import fr.evvera.plugin.hologram.HologramManager;
import fr.evvera.plugin.input.ChatInputManager;
import fr.evvera.plugin.lang.LangManager;
import fr.evvera.plugin.libs.faststats.Metrics;
import fr.evvera.plugin.libs.faststats.bukkit.BukkitContext;
import fr.evvera.plugin.listeners.ContainerBreakListener;
import fr.evvera.plugin.listeners.ContainerInteractListener;
import fr.evvera.plugin.listeners.ContainerOpenGuardListener;
import fr.evvera.plugin.listeners.ContainerPlaceListener;
import fr.evvera.plugin.listeners.ExplosionProtectListener;
import fr.evvera.plugin.listeners.HopperTransferListener;
import fr.evvera.plugin.listeners.PistonProtectListener;
import fr.evvera.plugin.storage.LockStorage;
import fr.evvera.plugin.storage.PlayerPreferences;
import fr.evvera.plugin.tasks.OrphanCleanupTask;
import fr.evvera.plugin.update.UpdateChecker;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EvveRaPlugin extends JavaPlugin {

    /** ID bStats pour EvveRa. */
    private static final int BSTATS_PLUGIN_ID = 0;

    /** Token faststats. */
    private static final String FASTSTATS_TOKEN = "YOUR_FASTSTATS_TOKEN";

    /**
     * Built when the plugin object is constructed, before onEnable runs; it is marked ready at the
     * end of onEnable and shut down in onDisable.
     */
    private final BukkitContext faststatsContext = new BukkitContext.Factory(this, FASTSTATS_TOKEN)
            .metrics(Metrics.Factory::create).create();

    private LangManager langManager;
    private LockStorage lockStorage;
    private PlayerPreferences playerPreferences;
    private UpdateChecker updateChecker;
    private HologramManager hologramManager;

    @Override
    public void onEnable() {
        // Writes the bundled config only if none exists; it runs before any getConfig read below
        // so those reads see the file's values.
        saveDefaultConfig();

        this.langManager = new LangManager(this);
        // Falls back to "fr" when the config has no language key.
        this.langManager.load(getConfig().getString("language", "fr"));

        this.lockStorage = new LockStorage(this);
        // Locks are loaded before any listener or task that queries them is registered.
        this.lockStorage.load();

        this.playerPreferences = new PlayerPreferences(this);
        this.playerPreferences.load();

        this.hologramManager = new HologramManager(this);

        // One chat-input manager is passed to both sub-menus and the main menu, so it is created
        // first and registered as a listener.
        ChatInputManager chatInputManager = new ChatInputManager(this);
        getServer().getPluginManager().registerEvents(chatInputManager, this);

        TrustGUI trustGUI = new TrustGUI(this, chatInputManager);
        HologramGUI hologramGUI = new HologramGUI(this, chatInputManager);
        // The main menu takes the two sub-menus as arguments, so they are built before it.
        EvveRaGUI evveRaGUI = new EvveRaGUI(this, trustGUI, hologramGUI, chatInputManager);

        getServer().getPluginManager().registerEvents(evveRaGUI, this);
        getServer().getPluginManager().registerEvents(trustGUI, this);
        getServer().getPluginManager().registerEvents(hologramGUI, this);

        // The interact listener is the only listener given the main menu instance.
        getServer().getPluginManager().registerEvents(new ContainerInteractListener(this, evveRaGUI), this);
        getServer().getPluginManager().registerEvents(new ContainerBreakListener(this), this);
        getServer().getPluginManager().registerEvents(new HopperTransferListener(this), this);
        getServer().getPluginManager().registerEvents(new ExplosionProtectListener(this), this);
        getServer().getPluginManager().registerEvents(new PistonProtectListener(this), this);
        getServer().getPluginManager().registerEvents(new ContainerPlaceListener(this), this);
        getServer().getPluginManager().registerEvents(new ContainerOpenGuardListener(this), this);

        new OrphanCleanupTask(this).start();

        startPeriodicSaveTask();

        this.updateChecker = new UpdateChecker(this);
        this.updateChecker.start();

        new org.bstats.bukkit.Metrics(this, BSTATS_PLUGIN_ID);
        faststatsContext.ready();

        getLogger().info("EvveRa active (langue : " + this.langManager.getCurrentLanguage() + ")");
    }

    /**
     * Sauvegarde périodique des verrous sur disque (intervalle configurable,
     * en secondes, minimum 1).
     */
    private void startPeriodicSaveTask() {
        int intervalSeconds = getConfig().getInt("storage-save-interval-seconds", 60);
        // Converts seconds to server ticks at 20 per second, clamped to at least 1 second: 60
        // gives 1200 ticks, and 0 or a negative value gives 20. Multiplying by 20L makes the
        // product a long.
        long intervalTicks = Math.max(1, intervalSeconds) * 20L;

        // Runs on the main server thread, first after one interval and then once every interval.
        getServer().getScheduler().runTaskTimer(this, () -> {
            if (lockStorage != null) lockStorage.flush();
        }, intervalTicks, intervalTicks);
    }

    @Override
    public void onDisable() {
        // The null checks cover a shutdown where onEnable stopped before these fields were
        // assigned.
        if (lockStorage != null) lockStorage.flushNow();
        if (playerPreferences != null) playerPreferences.save();
        faststatsContext.shutdown();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("evvera")) return false;

        // setlang needs the evvera.admin.bypass permission. The code is lower-cased before the
        // lookup, so input in any letter case can match an entry in SUPPORTED_LANGUAGES.
        if (args.length == 2 && args[0].equalsIgnoreCase("setlang")) {
            if (!sender.hasPermission("evvera.admin.bypass")) {
                sender.sendMessage(langManager.getMessage("setlang-no-permission"));
                return true;
            }
            String code = args[1].toLowerCase();
            if (!LangManager.SUPPORTED_LANGUAGES.contains(code)) {
                sender.sendMessage(langManager.getMessage("setlang-invalid", "lang", code));
                return true;
            }
            // The new language is loaded before the reply, so the success message is already in
            // it. The choice is then persisted to the config file.
            langManager.load(code);
            getConfig().set("language", code);
            saveConfig();
            sender.sendMessage(langManager.getMessage("setlang-success"));
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("autolock")) {
            // Console and other non-player senders get no reply, because the preference is keyed
            // by player UUID.
            if (!(sender instanceof Player player)) return true;
            String value = args[1].toLowerCase();
            if (value.equals("on")) {
                playerPreferences.setAutoLockEnabled(player.getUniqueId(), true);
                player.sendMessage(langManager.getMessage("autolock-enabled"));
                return true;
            }
            if (value.equals("off")) {
                playerPreferences.setAutoLockEnabled(player.getUniqueId(), false);
                player.sendMessage(langManager.getMessage("autolock-disabled"));
                return true;
            }
            player.sendMessage(langManager.getMessage("autolock-usage"));
            return true;
        }

        // Any other argument shape, including no arguments, gets the setlang usage message.
        // Returning true stops Bukkit from also printing the command's usage line.
        sender.sendMessage(langManager.getMessage("setlang-usage"));
        return true;
    }

    /**
     * These getters return the services built in onEnable and return null if called before it.
     */
    public LangManager getLangManager() {
        return langManager;
    }

    public LockStorage getLockStorage() {
        return lockStorage;
    }

    public PlayerPreferences getPlayerPreferences() {
        return playerPreferences;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }
}
