// Stand-in host: plays the Minecraft server's part for EvveRa (not a server).
package fr.evvera.standin;

import java.util.*;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.*;

/** The scheduler: tasks run as the host advances ticks; async ones too, on the host thread, so runs are deterministic. */
class Ticks implements BukkitScheduler {
    private static final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable body;
        final long period;
        long due;

        Task(Plugin plugin, Runnable body, long due, long period) {
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period));
    }

    private Task add(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(plugin, body, now + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Runs what falls due in the next n ticks, jumping from one due tick to the next. */
    void advance(long n) {
        long end = now + n;
        while (now < end) {
            now = Math.min(end, tasks.stream().mapToLong(t -> t.due).min().orElse(end));
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due != now) continue;
                if (task.period > 0) task.due += task.period; else tasks.remove(task);
                try {
                    task.body.run();
                } catch (Throwable e) {
                    task.plugin.getLogger().log(Level.WARNING, "Plugin " + task.plugin.getDescription().getName()
                            + " generated an exception while executing a task", e);
                }
            }
        }
    }
}
