// Stand-in for the Bukkit API (written from the plug-in's calls): what a player sees: a top inventory over the player's own.
// With nothing open the top is the player's 5-slot CRAFTING grid and raw slots are: 0 result, 1-4 grid,
// 5-8 helmet..boots, 9-35 storage, 36-44 hotbar, 45 off hand. With a menu of N slots open: 0..N-1 menu,
// then storage (N..N+26) and hotbar (N+27..N+35).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public PlayerInventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public InventoryType getType() { return top.getType(); }
    public String getTitle() { return title; }

    private boolean crafting() { return top.getType() == InventoryType.CRAFTING; }

    public int countSlots() { return crafting() ? 46 : top.getSize() + 36; }

    /** The inventory a raw slot belongs to; null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** The slot number inside the inventory the raw slot belongs to. */
    public int convertSlot(int rawSlot) {
        int n = top.getSize();
        if (rawSlot < n || rawSlot >= countSlots()) return rawSlot;
        if (crafting()) {
            if (rawSlot <= 8) return 44 - rawSlot; // 5 helmet (39) .. 8 boots (36)
            if (rawSlot == 45) return 40;
            return rawSlot >= 36 ? rawSlot - 36 : rawSlot;
        }
        int s = rawSlot - n;
        return s < 27 ? s + 9 : s - 27;
    }

    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return InventoryType.SlotType.OUTSIDE;
        if (crafting()) {
            if (rawSlot == 0) return InventoryType.SlotType.RESULT;
            if (rawSlot <= 4) return InventoryType.SlotType.CRAFTING;
            if (rawSlot <= 8) return InventoryType.SlotType.ARMOR;
        } else if (rawSlot < top.getSize()) {
            return InventoryType.SlotType.CONTAINER;
        }
        int slot = convertSlot(rawSlot);
        return slot < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inv = getInventory(rawSlot);
        if (inv != null) inv.setItem(convertSlot(rawSlot), item);
    }

    public ItemStack getCursor() { return player.getItemOnCursor(); }
}
