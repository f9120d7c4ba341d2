// Stub server (stand-in for a Minecraft server behind the Bukkit API): timers that run when the server ticks.
package stub.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StubScheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** A delay below one tick runs on the next tick; a period of 0 is one tick, a negative one runs once. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled()) {
            // A server throws IllegalPluginAccessException here, not IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task t = new Task(nextId++, plugin, task, currentTick + Math.max(1, delay), period == 0 ? 1 : period);
        tasks.add(t);
        return t;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    long getCurrentTick() {
        return currentTick;
    }

    /** Advances one tick and runs each task that is due, in the order they were scheduled. */
    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            if (task.period < 0) {
                task.cancel();
            } else {
                task.nextRun = currentTick + task.period;
            }
            // An exception from the task is thrown on to the caller; a server logs it and keeps
            // ticking.
            task.runnable.run();
        }
        tasks.removeIf(t -> t.cancelled);
    }

    private static final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
