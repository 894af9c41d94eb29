// Stand-in for the Bukkit API (written from the plug-in's calls): kinds of inventory and of their slots.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING;

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE }
}
