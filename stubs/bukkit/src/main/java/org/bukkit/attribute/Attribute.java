// Stand-in for the Bukkit API (written from the plug-in's calls): the attributes the plug-in changes.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH, SCALE }
