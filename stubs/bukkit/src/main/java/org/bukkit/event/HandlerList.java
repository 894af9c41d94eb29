// Stand-in for the Bukkit API (written from the plug-in's calls): the listeners of one event class.
// Every list is kept in ALL so a plug-in's listeners can be dropped from all of them when it is disabled.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    private final List<RegisteredListener> listeners = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) { ALL.add(this); }
    }

    public synchronized void register(RegisteredListener listener) {
        if (listeners.contains(listener))
            throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        listeners.add(listener);
    }

    public synchronized void unregister(RegisteredListener listener) { listeners.remove(listener); }

    public synchronized void unregister(Plugin plugin) { listeners.removeIf(l -> l.getPlugin() == plugin); }

    public synchronized void unregister(Listener listener) { listeners.removeIf(l -> l.getListener() == listener); }

    /** Ordered LOWEST..MONITOR, in registration order within a priority; a copy, so handlers may (un)register while it runs. */
    public synchronized RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> copy = new ArrayList<>(listeners);
        copy.sort(Comparator.comparingInt(l -> l.getPriority().ordinal()));
        return copy.toArray(new RegisteredListener[0]);
    }

    private static List<HandlerList> all() {
        synchronized (ALL) { return new ArrayList<>(ALL); }
    }

    public static void unregisterAll() {
        for (HandlerList h : all()) synchronized (h) { h.listeners.clear(); }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList h : all()) h.unregister(plugin);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList h : all()) h.unregister(listener);
    }
}
