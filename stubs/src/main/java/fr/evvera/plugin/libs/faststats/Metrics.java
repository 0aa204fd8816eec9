// Stand-in for FastStats (no registry serves it): only what EvveRa calls; it sends nothing.
package fr.evvera.plugin.libs.faststats;

import java.util.function.Supplier;
import java.util.logging.Logger;

public class Metrics {
    private final Supplier<Logger> logger;
    private boolean running;

    private Metrics(Supplier<Logger> logger) { this.logger = logger; }

    public void ready() {
        if (!running) logger.get().info("FastStats (stand-in): metrics started, nothing is sent");
        running = true;
    }

    public void shutdown() {
        if (running) logger.get().info("FastStats (stand-in): metrics stopped");
        running = false;
    }

    public static class Factory {
        private final Supplier<Logger> logger;

        public Factory(Supplier<Logger> logger) { this.logger = logger; }

        public Metrics create() { return new Metrics(logger); }
    }
}
