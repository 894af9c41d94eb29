// Stand-in for WorldEdit (written from the plug-in's calls): a position in a world, as regions read it
// (regions span all heights, so no height is kept).
package com.sk89q.worldedit.util;

public class Location {
    private final String worldName;
    private final double x, z;

    public Location(String worldName, double x, double z) {
        this.worldName = worldName;
        this.x = x;
        this.z = z;
    }

    /** Stand-in: the name of the world (regions are kept per world name). */
    public String getWorldName() { return worldName; }
    public double getX() { return x; }
    public double getZ() { return z; }
}
