// Stand-in for the Bukkit API (written from the plug-in's calls): typed values by key on an item's meta.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, type.getPrimitiveType().cast(value));
    }

    /** True when a value of that type is stored under the key. */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    public boolean has(NamespacedKey key) { return values.containsKey(key); }

    /** The value, null if absent; a value of another type is an error, as on a server. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v))
            throw new IllegalArgumentException("The value under " + key + " is not a " + type.getPrimitiveType().getSimpleName());
        return type.getComplexType().cast(v);
    }

    public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }
    public boolean isEmpty() { return values.isEmpty(); }

    public void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((k, v) -> { if (replace || !other.values.containsKey(k)) other.values.put(k, v); });
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
