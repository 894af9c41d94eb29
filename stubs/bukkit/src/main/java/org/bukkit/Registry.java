// Stand-in for the Bukkit API (written from the plug-in's calls): keyed registries of game objects.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.inventory.meta.trim.TrimPattern;

public interface Registry<T extends Keyed> {
    Registry<TrimPattern> TRIM_PATTERN = new Simple<>(TrimPattern.values());

    /** The entry with that key, or null. */
    T get(NamespacedKey key);

    final class Simple<T extends Keyed> implements Registry<T> {
        private final Map<NamespacedKey, T> byKey = new LinkedHashMap<>();

        Simple(List<T> entries) { for (T t : entries) byKey.put(t.getKey(), t); }

        @Override public T get(NamespacedKey key) { return byKey.get(key); }
    }
}
