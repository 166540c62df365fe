// Stand-in of the Paper API: tasks fall due on later ticks, and ticks pass only when the host advances them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /** Due on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable runnable) { return schedule(runnable, 0, -1); }

    /** First due after delay ticks (at least the next tick), then every period ticks (at least 1). */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) { return schedule(runnable, delay, Math.max(1, period)); }

    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /**
     * Host side: advances the given number of ticks, running each task on the tick it is due, in
     * the order scheduled. Cancelled tasks never run again.
     */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.due != tick) continue;
                if (task.period < 0) task.cancelled = true;
                else task.due += task.period;
                task.runnable.run();
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Runnable runnable, long due, long period) { this.runnable = runnable; this.due = due; this.period = period; }

        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }
}
