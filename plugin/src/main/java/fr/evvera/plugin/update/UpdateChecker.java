/*
 * Polls the Modrinth version list for this project on an async timer and keeps the latest version
 * number it saw. check() takes the first entry of the returned JSON array as the latest and flags
 * an update whenever its version_number differs from the plugin's own version. The three volatile
 * fields are written on the async thread and read from other threads through the getters.
 * isUpdateAvailable and isUpToDate both report false until one check has succeeded.
 */
package fr.evvera.plugin.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvera.plugin.EvveRaPlugin;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UpdateChecker {

    private static final String PROJECT_ID = "AJYvahPC";

    private static final String API_URL = "https://api.modrinth.com/v2/project/" + PROJECT_ID + "/version";

    private static final long TICKS_PER_HOUR = 20L * 60L * 60L;

    private final EvveRaPlugin plugin;

    private volatile boolean hasChecked = false;

    private volatile boolean updateAvailable = false;

    private volatile String latestVersion = null;

    public UpdateChecker(EvveRaPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!plugin.getConfig().getBoolean("update-checker-enabled", true)) {
            return;
        }
        int intervalHours = plugin.getConfig().getInt("update-check-interval-hours", 12);
        // Math.max raises 0 or negative hours to 1; for example, 12 hours gives 12 × 72,000 =
        // 864,000 ticks. The first check runs immediately because the delay is 0.
        long intervalTicks = Math.max(1, intervalHours) * TICKS_PER_HOUR;
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, this::check, 0L, intervalTicks);
    }

    private void check() {
        HttpURLConnection connection = null;
        try {
            // The "update-check-url" config key can replace the endpoint; the Modrinth URL is only
            // the default.
            URL url = new URL(plugin.getConfig().getString("update-check-url", API_URL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "ExampleDev/EvveRa (Modrinth)");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonArray versions = new JsonParser().parse(reader).getAsJsonArray();
                // An empty list returns without setting any field, so the previous state stays as
                // it was.
                if (versions.size() == 0) {
                    return;
                }
                JsonObject latest = versions.get(0).getAsJsonObject();
                String remoteVersion = latest.get("version_number").getAsString();

                String currentVersion = plugin.getDescription().getVersion();
                boolean isNewer = !remoteVersion.equals(currentVersion);

                // These fields are set only after parsing has succeeded, so a failed check leaves
                // the earlier results in place.
                latestVersion = remoteVersion;
                updateAvailable = isNewer;
                hasChecked = true;

                if (isNewer) {
                    plugin.getLogger().info("Une nouvelle version de EvveRa est disponible : "
                            + remoteVersion + " (version actuelle : " + currentVersion + ")");
                }
            }
        } catch (Exception e) {
            // Any failure, including a network error, an HTTP error status or bad JSON, is logged
            // by its exception class only and is retried at the next interval.
            plugin.getLogger().warning("Impossible de verifier les mises a jour sur Modrinth ("
                    + e.getClass().getSimpleName() + "), nouvelle tentative au prochain intervalle.");
        } finally {
            // Runs on every path, including the early return for an empty list.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean hasChecked() {
        return hasChecked;
    }

    public boolean isUpdateAvailable() {
        return hasChecked && updateAvailable;
    }

    public boolean isUpToDate() {
        return hasChecked && !updateAvailable;
    }

    /**
     * Null until a check has succeeded.
     */
    public String getLatestVersion() {
        return latestVersion;
    }
}
