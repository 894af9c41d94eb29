// Stand-in for the Bukkit API (written from the plug-in's calls): what can shoot a projectile.
package org.bukkit.projectiles;

/**
 * No launchProjectile methods, unlike Bukkit.
 */
public interface ProjectileSource {
}
