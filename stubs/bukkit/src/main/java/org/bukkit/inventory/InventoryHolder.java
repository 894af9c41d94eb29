// Stand-in for the Bukkit API (written from the plug-in's calls): what owns an inventory (menus identify themselves by it).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
