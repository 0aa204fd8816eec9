// Stand-in for FastStats (no registry serves it): only what EvveRa calls; it sends nothing.
package fr.evvera.plugin.libs.faststats.bukkit;

import fr.evvera.plugin.libs.faststats.Metrics;
import java.util.function.Function;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitContext {
    private final Metrics metrics;

    private BukkitContext(Metrics metrics) { this.metrics = metrics; }

    public void ready() { metrics.ready(); }
    public void shutdown() { metrics.shutdown(); }

    /** Built before the plug-in has its logger: the metrics ask for it when they log. */
    public static class Factory {
        private final JavaPlugin plugin;
        private Function<Metrics.Factory, Metrics> metrics;

        public Factory(JavaPlugin plugin, String token) { this.plugin = plugin; }

        public Factory metrics(Function<Metrics.Factory, Metrics> creator) {
            metrics = creator;
            return this;
        }

        public BukkitContext create() { return new BukkitContext(metrics.apply(new Metrics.Factory(plugin::getLogger))); }
    }
}
