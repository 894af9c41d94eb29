// Stand-in for the Bukkit API (written from the plug-in's calls): an armour stand.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Location location) { super(location); }

    @Override public double getHeight() { return 1.975; }
    @Override public double getWidth() { return 0.5; }
}
