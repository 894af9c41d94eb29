// Stand-in for the Bukkit API (written from the plug-in's calls): a crafting recipe.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
