// Stand-in for the Bukkit API (written from the plug-in's calls): the state of a block (here its material).
package org.bukkit.block.data;

import org.bukkit.Material;

public final class BlockData implements Cloneable {
    private final Material material;

    /** Made by Material#createBlockData(). */
    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }

    @Override public BlockData clone() { return new BlockData(material); }
    @Override public boolean equals(Object o) { return o instanceof BlockData d && d.material == material; }
    @Override public int hashCode() { return material.hashCode(); }
    @Override public String toString() { return material.getKey().toString(); }
}
