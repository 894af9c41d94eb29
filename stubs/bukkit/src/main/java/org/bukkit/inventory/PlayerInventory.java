// Stand-in for the Bukkit API (written from the plug-in's calls): a player's 41 slots: 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings,
// 38 chestplate, 39 helmet, 40 off hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private final HumanEntity owner;
    private int heldSlot;

    public PlayerInventory(HumanEntity owner) {
        super(null, InventoryType.PLAYER, 41, "Inventory");
        this.owner = owner;
    }

    @Override public HumanEntity getHolder() { return owner; }
    @Override protected int storageSize() { return 36; }

    /** Boots, leggings, chestplate, helmet; null where empty. */
    public ItemStack[] getArmorContents() {
        return new ItemStack[] { getItem(36), getItem(37), getItem(38), getItem(39) };
    }

    /** Never null: an empty hand is AIR. */
    public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }
    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldSlot = slot;
    }

    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR) : item; }
}
