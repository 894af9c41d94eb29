// Stand-in for the Bukkit API (written from the plug-in's calls): listener order, LOWEST runs first.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
