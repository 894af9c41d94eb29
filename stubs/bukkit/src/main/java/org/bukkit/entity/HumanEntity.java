// Stand-in for the Bukkit API (written from the plug-in's calls): a player-like entity with an inventory, a cursor and an open view.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView craftingView = new InventoryView(new Inventory(null, InventoryType.CRAFTING, 5, "Crafting"), this, "Crafting");
    private InventoryView openView = craftingView;
    private ItemStack cursor;
    /**
     * This is always SURVIVAL here; in Bukkit the game mode differs between players and can
     * change.
     */
    private final GameMode gameMode = GameMode.SURVIVAL;
    private boolean closing;

    protected HumanEntity(Location location, UUID uuid) { super(location, uuid); }

    public PlayerInventory getInventory() { return inventory; }

    /** The open view; with no menu open, the player's own CRAFTING view. */
    public InventoryView getOpenInventory() { return openView; }

    /** Closes any open menu first (firing InventoryCloseEvent for it). */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory, this, inventory.getTitle());
        return openView;
    }

    public void closeInventory() {
        if (openView == craftingView || closing) return;
        InventoryView view = openView;
        closing = true;
        try {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        } finally {
            closing = false;
        }
        if (openView == view) openView = craftingView;
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
    }

    /** Never null: an empty cursor is AIR. */
    public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }

    public GameMode getGameMode() { return gameMode; }

    @Override public double getHeight() { return 1.8 * getScale(); }
    @Override public double getWidth() { return 0.6 * getScale(); }
}
