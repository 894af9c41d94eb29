// Stand-in for the Bukkit API (written from the plug-in's calls): whether ray traces stop at fluids.
package org.bukkit;

/**
 * Bukkit also has SOURCE_ONLY, which this stub lacks.
 */
public enum FluidCollisionMode { NEVER, ALWAYS }
