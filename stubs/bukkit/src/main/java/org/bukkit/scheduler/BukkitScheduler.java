// Stand-in for the Bukkit API (written from the plug-in's calls): tasks run only when the server ticks (the host's "tick" verb).
// A delay below 1 means the next tick; a timer repeats every max(period, 1) ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final Map<Integer, BukkitTask> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;

    public BukkitScheduler(Server server) { this.server = server; }

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        if (plugin == null || task == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        // This stub throws IllegalStateException here, where Bukkit throws
        // IllegalPluginAccessException for a disabled plug-in.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(delay, 1), period);
        tasks.put(t.getTaskId(), t);
        if (task instanceof BukkitRunnable r) r.setTask(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }
    /**
     * Any period below 1 repeats every tick here; Bukkit's server turns 0 into 1 but runs a task
     * with a negative period only once.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(period, 1)); }

    public void cancelTask(int taskId) {
        BukkitTask t = tasks.remove(taskId);
        if (t != null) t.cancel();
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : new ArrayList<>(tasks.values())) if (t.getOwner() == plugin) cancelTask(t.getTaskId());
    }

    /** One server tick: runs the tasks that are due, in the order they were due and made. */
    public void tick() {
        currentTick++;
        tasks.values().removeIf(BukkitTask::isCancelled);
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : tasks.values()) if (t.nextRun <= currentTick) due.add(t);
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(BukkitTask::getTaskId));
        for (BukkitTask t : due) {
            if (t.isCancelled() || !tasks.containsKey(t.getTaskId())) continue;
            if (t.period <= 0) tasks.remove(t.getTaskId());
            else t.nextRun = currentTick + t.period;
            try {
                t.task.run();
            } catch (Throwable e) {
                server.error("Task #" + t.getTaskId() + " for " + t.getOwner().getDescription().getFullName() + " generated an exception", e);
            }
        }
    }
}
