// Stand-in for the Bukkit API (written from the plug-in's calls): items spread over several slots by dragging.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Map<Integer, ItemStack> addedItems;

    /** slots: raw slot -> the item it would hold afterwards. */
    public InventoryDragEvent(InventoryView what, Map<Integer, ItemStack> slots) {
        super(what);
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() { return addedItems.keySet(); }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
