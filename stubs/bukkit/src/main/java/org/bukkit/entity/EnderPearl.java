// Stand-in for the Bukkit API (written from the plug-in's calls): a thrown ender pearl.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderPearl extends Projectile {
    public EnderPearl(Location location) { super(location); }
}
