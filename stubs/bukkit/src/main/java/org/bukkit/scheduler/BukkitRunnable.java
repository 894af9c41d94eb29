// Stand-in for the Bukkit API (written from the plug-in's calls): a Runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized boolean isCancelled() throws IllegalStateException {
        checkScheduled();
        return task.isCancelled();
    }

    public synchronized void cancel() throws IllegalStateException {
        Bukkit.getScheduler().cancelTask(getTaskId());
    }

    public synchronized BukkitTask runTask(Plugin plugin) { checkNotYetScheduled(); return Bukkit.getScheduler().runTask(plugin, this); }
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { checkNotYetScheduled(); return Bukkit.getScheduler().runTaskLater(plugin, this, delay); }
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { checkNotYetScheduled(); return Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period); }

    public synchronized int getTaskId() throws IllegalStateException {
        checkScheduled();
        return task.getTaskId();
    }

    /** Called by the scheduler when it takes this runnable. */
    synchronized void setTask(BukkitTask task) { this.task = task; }

    private void checkScheduled() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
    }

    private void checkNotYetScheduled() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
    }
}
