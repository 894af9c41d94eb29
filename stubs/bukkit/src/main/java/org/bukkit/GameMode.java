// Stand-in for the Bukkit API (written from the plug-in's calls).
package org.bukkit;

/**
 * Bukkit also has CREATIVE and ADVENTURE, which this stub lacks.
 */
public enum GameMode { SURVIVAL, SPECTATOR }
