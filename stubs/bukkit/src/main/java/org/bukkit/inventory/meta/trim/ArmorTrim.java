// Stand-in for the Bukkit API (written from the plug-in's calls): a trim (material + pattern) on armour.
package org.bukkit.inventory.meta.trim;

public class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    public TrimPattern getPattern() { return pattern; }

    @Override public boolean equals(Object o) {
        return o instanceof ArmorTrim t && t.material == material && t.pattern == pattern;
    }
    @Override public int hashCode() { return material.hashCode() * 31 + pattern.hashCode(); }
}
