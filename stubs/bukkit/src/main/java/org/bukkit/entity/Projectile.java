// Stand-in for the Bukkit API (written from the plug-in's calls): a thrown or shot entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private ProjectileSource shooter;

    public Projectile(Location location) { super(location); }

    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource source) { shooter = source; }

    /**
     * Every projectile is 0.25 here, unlike Bukkit, where the size depends on the type.
     */
    @Override public double getHeight() { return 0.25; }
    @Override public double getWidth() { return 0.25; }
}
