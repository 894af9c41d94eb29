// Stand-in for the Bukkit API (written from the plug-in's calls): a display showing a block.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    private BlockData block = Material.AIR.createBlockData();

    public BlockDisplay(Location location) { super(location); }

    public BlockData getBlock() { return block.clone(); }
    public void setBlock(BlockData block) { this.block = block.clone(); }
}
