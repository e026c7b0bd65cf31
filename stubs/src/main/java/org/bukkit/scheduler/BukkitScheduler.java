/* Stand-in for the Bukkit API's BukkitScheduler: tasks run on the host's ticks. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private static final class Task {
        final Plugin plugin;
        final Runnable run;
        final long period;
        long nextTick;

        Task(Plugin plugin, Runnable run, long nextTick, long period) {
            this.plugin = plugin;
            this.run = run;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private int currentTick;

    /** Runs on the next tick. */
    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(new Task(plugin, task, currentTick + 1L, -1L));
    }

    /** First runs after delay ticks (at least the next tick), then every period ticks. */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1L, delay), Math.max(1L, period)));
    }

    public int getCurrentTick() { return currentTick; }

    /** Called by the host: advances one tick and runs the tasks that are due, a plugin's only while enabled. */
    public void tick() {
        currentTick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.nextTick > currentTick) continue;
            if (t.period > 0) t.nextTick += t.period;
            else tasks.remove(t);
            if (!t.plugin.isEnabled()) continue;
            try {
                t.run.run();
            } catch (Throwable ex) {
                System.err.println("Task of " + t.plugin.getName() + " threw an exception");
                ex.printStackTrace();
            }
        }
    }
}
