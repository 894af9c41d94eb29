// Stand-in for the Bukkit API (written from the plug-in's calls): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
