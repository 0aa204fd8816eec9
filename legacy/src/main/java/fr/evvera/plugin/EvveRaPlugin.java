/*
 * Bootstraps the plugin. onEnable writes the default config, builds the language manager, the lock
 * storage and the player preferences, and registers the two menus and six block and inventory
 * listeners. It then starts the orphan cleanup task, the update checker and metrics. Listeners and
 * menus get this plugin instance and reach the shared services through its getters; those services
 * are created before any listener is registered. onDisable writes locks and preferences back, and
 * onCommand handles the /evvera setlang and autolock subcommands.
 */
package fr.evvera.plugin;

import fr.evvera.plugin.gui.TrustGUI;
import fr.evvera.plugin.gui.EvveRaGUI;
import fr.evvera.plugin.lang.LangManager;
import fr.evvera.plugin.libs.bstats.bukkit.Metrics;
import fr.evvera.plugin.listeners.ContainerBreakListener;
import fr.evvera.plugin.listeners.ContainerInteractListener;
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

    /**
     * Identifier passed to the bStats Metrics constructor at the end of onEnable.
     */
    private static final int BSTATS_PLUGIN_ID = 32611;

    /**
     * Shared services assigned in onEnable and exposed through the getters below; they stay null
     * until onEnable has reached them.
     */
    private LangManager langManager;
    private LockStorage lockStorage;
    private PlayerPreferences playerPreferences;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Config
        saveDefaultConfig();

        // Initialisation des composants
        langManager = new LangManager(this);
        // Falls back to fr when the config has no language entry; setlang later rewrites this same
        // config key.
        langManager.load(getConfig().getString("language", "fr"));

        // Saved locks are loaded before any listener is registered, so handlers that query the
        // store see them from the first event.
        lockStorage = new LockStorage(this);
        lockStorage.load();

        playerPreferences = new PlayerPreferences(this);
        playerPreferences.load();

        // GUI
        TrustGUI trustGUI = new TrustGUI(this);
        // One TrustGUI instance is shared: the main menu opens it from its trust slot, and it is
        // registered as a listener so its own click handlers run.
        EvveRaGUI evveRaGUI = new EvveRaGUI(this, trustGUI);

        // Each menu recognises its inventories by a private holder type, so registering them does
        // not affect clicks in other inventories.
        getServer().getPluginManager().registerEvents(evveRaGUI, this);
        getServer().getPluginManager().registerEvents(trustGUI, this);

        // Listeners
        getServer().getPluginManager().registerEvents(
                new ContainerInteractListener(this, evveRaGUI), this);
        getServer().getPluginManager().registerEvents(
                new ContainerBreakListener(this), this);
        getServer().getPluginManager().registerEvents(
                new HopperTransferListener(this), this);
        getServer().getPluginManager().registerEvents(
                new ExplosionProtectListener(this), this);
        getServer().getPluginManager().registerEvents(
                new PistonProtectListener(this), this);
        getServer().getPluginManager().registerEvents(
                new ContainerPlaceListener(this), this);

        // Tâches planifiées
        new OrphanCleanupTask(this).start();

        // Vérification de mise à jour
        updateChecker = new UpdateChecker(this);
        // Kept in a field because the credits icon of the main menu reads the check result through
        // getUpdateChecker.
        updateChecker.start();

        // bStats
        new Metrics(this, BSTATS_PLUGIN_ID);

        getLogger().info("EvveRa active (langue : " + langManager.getCurrentLanguage() + ")");
    }

    /**
     * The null checks skip saving a component that onEnable never created, for example when
     * enabling stopped early.
     */
    @Override
    public void onDisable() {
        if (lockStorage != null) lockStorage.save();
        if (playerPreferences != null) playerPreferences.save();
    }

    /**
     * Returns false only for a command other than evvera, so the server never prints the
     * plugin.yml usage for evvera itself. Arguments that match no subcommand get the setlang usage
     * message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("evvera")) return false;

        // /evvera setlang <langue>
        if (args.length == 2 && args[0].equalsIgnoreCase("setlang")) {
            // Changing the language needs evvera.admin.bypass, the same permission that lets
            // admins manage other players' locks in the menus.
            if (!sender.hasPermission("evvera.admin.bypass")) {
                sender.sendMessage(langManager.getMessage("setlang-no-permission"));
                return true;
            }
            // Lowercased before validation, so the check and the saved value both use the
            // lowercase form, e.g. EN becomes en.
            String requestedLang = args[1].toLowerCase();
            if (!LangManager.SUPPORTED_LANGUAGES.contains(requestedLang)) {
                sender.sendMessage(langManager.getMessage("setlang-invalid", "lang", requestedLang));
                return true;
            }
            // load switches messages at once, and the config is saved so the next onEnable starts
            // in the same language. The success message is fetched after load, so it already uses
            // the new language.
            langManager.load(requestedLang);
            getConfig().set("language", requestedLang);
            saveConfig();
            sender.sendMessage(langManager.getMessage("setlang-success"));
            return true;
        }

        // /evvera autolock <on|off>
        if (args.length == 2 && args[0].equalsIgnoreCase("autolock")) {
            // Autolock is a per-player preference keyed by UUID; a non-player sender gets no
            // reply, and the command still counts as handled.
            if (!(sender instanceof Player player)) return true;
            // Only on and off, in any letter case, change the preference; any other value prints
            // the autolock usage.
            String value = args[1].toLowerCase();
            if (value.equals("on")) {
                playerPreferences.setAutoLockEnabled(player.getUniqueId(), true);
                player.sendMessage(langManager.getMessage("autolock-enabled"));
            } else if (value.equals("off")) {
                playerPreferences.setAutoLockEnabled(player.getUniqueId(), false);
                player.sendMessage(langManager.getMessage("autolock-disabled"));
            } else {
                player.sendMessage(langManager.getMessage("autolock-usage"));
            }
            return true;
        }

        // Usage
        sender.sendMessage(langManager.getMessage("setlang-usage"));
        return true;
    }

    // -----------------------------------------------------------------------
    // Accesseurs
    // -----------------------------------------------------------------------

    public LangManager getLangManager() {
        // Getters used by the menus and listeners; each returns null until onEnable has assigned
        // the field.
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
}
