// Stand-in for the Bukkit API (written from the plug-in's calls): a click on a slot of an open view; when not cancelled the host moves the items.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final ClickType click;
    private final InventoryType.SlotType slotType;
    private final int rawSlot, whichSlot, hotbarKey;

    /**
     * Unlike Bukkit's constructors, these take no InventoryAction; this one passes -1 as the
     * hotbar key, the value Bukkit also reports when no number key was used.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click) {
        this(view, type, slot, click, -1);
    }

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, int key) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
        this.hotbarKey = key;
    }

    public ClickType getClick() { return click; }
    public InventoryType.SlotType getSlotType() { return slotType; }
    /** The slot number inside the clicked inventory. */
    public int getSlot() { return whichSlot; }
    public int getHotbarButton() { return hotbarKey; }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }

    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }

    public ItemStack getCursor() { return getView().getCursor(); }

    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
