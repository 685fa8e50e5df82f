// Stand-in for the Paper server's scheduler: a tick clock that runs sync tasks on the server thread
// and async tasks on a small thread pool.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private long tick;
    private int nextId = 1;

    Scheduler(StandInServer server) { this.server = server; }

    final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final boolean sync;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
        }

        void run() {
            if (cancelled) return;
            try {
                body.run();
            } catch (Throwable error) {
                server.print("[WARN] Task #" + id + " for " + owner.getName() + " generated an exception: " + error);
            }
        }

        @Override public int getTaskId() { return id; }

        @Override public boolean isCancelled() { return cancelled; }

        @Override public void cancel() { cancelled = true; }
    }

    private synchronized Task add(Plugin plugin, Runnable body, long delay, long period, boolean sync) {
        Task task = new Task(nextId++, plugin, body, sync, period);
        task.due = tick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    /** Advances the clock by one tick: due sync tasks run here, due async ones go to the pool. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due > tick) continue;
                due.add(task);
                if (task.period > 0) task.due = tick + task.period; else tasks.remove(task);
            }
        }
        for (Task task : due) {
            if (task.sync) task.run(); else async.execute(task::run);
        }
    }

    void shutdown() { async.shutdown(); }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 0, -1, true); }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1, true);
    }

    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), true);
    }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task asyncTask;
        synchronized (this) {
            asyncTask = new Task(nextId++, plugin, task, false, -1);
        }
        async.execute(asyncTask::run);
        return asyncTask;
    }

    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), false);
    }

    @Override public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }
}
