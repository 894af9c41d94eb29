// Stand-in for the Bukkit API (written from the plug-in's calls): the base of every event.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }

    public abstract HandlerList getHandlers();
}
