// Stand-in for the Bukkit API (written from the plug-in's calls): a zombie (the host spawns them as targets).
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends LivingEntity {
    public Zombie(Location location) { super(location); }

    @Override public double getHeight() { return 1.95 * getScale(); }
    @Override public double getWidth() { return 0.6 * getScale(); }
}
