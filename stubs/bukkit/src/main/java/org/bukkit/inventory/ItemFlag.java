// Stand-in for the Bukkit API (written from the plug-in's calls): tooltip parts an item hides.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES }
