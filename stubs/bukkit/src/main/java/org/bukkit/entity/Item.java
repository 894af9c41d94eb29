// Stand-in for the Bukkit API (written from the plug-in's calls): an item stack lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack item = new ItemStack(Material.AIR);

    public Item(Location location) { super(location); }

    public ItemStack getItemStack() { return item.clone(); }
    public void setItemStack(ItemStack item) { this.item = item.clone(); }
}
