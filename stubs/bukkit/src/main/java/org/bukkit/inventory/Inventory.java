// Stand-in for the Bukkit API (written from the plug-in's calls): a fixed number of item slots with a holder.
// setItem stores a copy; getItem hands out the stored stack itself (changes to it show in the inventory).
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    /** The title it was created with (shown by the views of it). */
    public String getTitle() { return title; }

    public ItemStack getItem(int index) { return items[index]; }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    /** Slots addItem may fill (all of them here; the player's inventory only its storage). */
    protected int storageSize() { return items.length; }

    /** Tops up similar stacks (to 64), then fills empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack item = add[a].clone();
            int amount = item.getAmount();
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                // Stacks are capped at 64 here; Bukkit uses each item's own maximum, such as 16
                // for ender pearls.
                if (items[i] != null && items[i].isSimilar(item) && items[i].getAmount() < 64) {
                    int move = Math.min(amount, 64 - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + move);
                    amount -= move;
                }
            }
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(amount, 64));
                    items[i] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                item.setAmount(amount);
                left.put(a, item);
            }
        }
        return left;
    }
}
