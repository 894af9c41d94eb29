// Stand-in for the Bukkit API (written from the plug-in's calls): a listener registered in a HandlerList.
package org.bukkit.plugin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final EventPriority priority;
    private final Plugin plugin;
    private final EventExecutor executor;
    private final boolean ignoreCancelled;
    private final Class<? extends Event> eventClass;

    /** eventClass: the handler's parameter type; events of other subclasses sharing the list are skipped. */
    public RegisteredListener(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin,
                              boolean ignoreCancelled, Class<? extends Event> eventClass) {
        this.listener = listener;
        this.priority = priority;
        this.plugin = plugin;
        this.executor = executor;
        this.ignoreCancelled = ignoreCancelled;
        this.eventClass = eventClass;
    }

    public Listener getListener() { return listener; }
    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }

    public void callEvent(Event event) throws Exception {
        if (!eventClass.isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        executor.execute(listener, event);
    }
}
