// Stand-in for the Bukkit API (written from the plug-in's calls): something with a namespaced key.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
