// Stand-in for the Bukkit API (written from the plug-in's calls): which provider of a service wins.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
