// Stand-in for the Bukkit API (written from the plug-in's calls): one block position of a world (a view: the world holds the data).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() { return new Location(world, x, y, z); }

    public BlockData getBlockData() { return world.getBlockData(x, y, z); }
    public void setBlockData(BlockData data) { world.setBlockData(x, y, z, data); }
    public Material getType() { return getBlockData().getMaterial(); }
    /**
     * No physics applies here, whereas Bukkit's setType updates neighbours by default.
     */
    public void setType(Material type) { setBlockData(type.createBlockData()); }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    @Override public String toString() { return getType() + "@" + x + "," + y + "," + z; }
}
