// Stand-in for the Bukkit API (written from the plug-in's calls): an armour-trim material (the console's armour uses quartz).
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class TrimMaterial implements Keyed {
    public static final TrimMaterial QUARTZ = new TrimMaterial(NamespacedKey.minecraft("quartz"));

    private final NamespacedKey key;

    private TrimMaterial(NamespacedKey key) { this.key = key; }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return key.toString(); }
}
