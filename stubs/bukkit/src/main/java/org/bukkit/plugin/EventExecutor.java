// Stand-in for the Bukkit API (written from the plug-in's calls): runs one listener for one event.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface EventExecutor {
    void execute(Listener listener, Event event) throws Exception;
}
