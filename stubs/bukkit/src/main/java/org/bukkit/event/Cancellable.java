// Stand-in for the Bukkit API (written from the plug-in's calls): an event a listener may cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
