package divi.powerTrims.gui;

import divi.powerTrims.PowerTrimss;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A Visual 3x3 Crafting Grid for editing custom_dupe recipes
 */
public final class RecipeEditor implements Listener {

    private final PowerTrimss plugin;
    private final TrimConfigMenu menu;

    public RecipeEditor(PowerTrimss plugin, TrimConfigMenu menu) {
        this.plugin = plugin;
        this.menu = menu;
    }

    /**
     * Holder for the recipe editor GUI.
     * Stores the current recipe key.
     */
    public static final class RecipeEditorHolder implements InventoryHolder {
        /**
         * The trim key this editor writes to, used as the config section prefix on save.
         */
        final String recipeKey;

        public RecipeEditorHolder(String recipeKey) {
            this.recipeKey = recipeKey;
        }

        /**
         * Set right after the inventory is created, since the holder must exist before
         * createInventory is called.
         */
        Inventory inventory;

        @Override
        public final Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * 3x3 slot layout in the 9x6 Inventory.
     */
    private static final int[] GRID_SLOTS = { 12, 13, 14, 21, 22, 23, 30, 31, 32 };

    /**
     * Clicks and drags find this GUI through the holder type, not the title.
     */
    public static void open(Player player, String recipeKey) {
        // 9x6 Inventory
        RecipeEditorHolder holder = new RecipeEditorHolder(recipeKey);
        // 54 slots means six rows of nine; every slot index used below must stay under 54.
        Inventory inv = Bukkit.createInventory(holder, 54,
                ChatColor.DARK_PURPLE + "Recipe Editor: " + GuiUtil.capitalize(recipeKey));
        holder.inventory = inv;

        ItemStack blankPane = GuiUtil.blankPane();
        for (int i = 0; i < 54; i++) inv.setItem(i, blankPane);

        for (int slot : GRID_SLOTS) {
            // Fill everything with panes first, then clear only the grid so it starts empty.
            inv.setItem(slot, null);
        }

        // ── Save Button ──
        inv.setItem(49, GuiUtil.createItem(Material.LIME_DYE,
                ChatColor.GREEN + "✔ Save Recipe",
                ChatColor.GRAY + "Compile this grid into",
                ChatColor.GRAY + "shape and ingredients."));

        // ── Clear Button ──
        inv.setItem(45, GuiUtil.createItem(Material.RED_DYE,
                ChatColor.RED + "✖ Clear Grid",
                ChatColor.GRAY + "Empty all slots in the grid."));

        // ── Cancel ──
        inv.setItem(53, GuiUtil.createItem(Material.BARRIER,
                ChatColor.DARK_RED + "Cancel",
                ChatColor.GRAY + "Return to trim settings",
                ChatColor.GRAY + "without saving."));

        // ── Item visual indicator ──
        Material maybeTrimMat = GuiUtil.trimMaterial(recipeKey);
        // trimMaterial never returns null, so the paper fallback is not reached.
        Material trimMat = maybeTrimMat != null ? maybeTrimMat : Material.PAPER;
        inv.setItem(25, GuiUtil.createItem(trimMat,
                GuiUtil.trimColor(recipeKey) + "Result: " + GuiUtil.capitalize(recipeKey) + " Template",
                ChatColor.GRAY + "This visual represents the output."));

        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════
    //  EVENTS
    // ══════════════════════════════════════════════════════════════

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        if (!(holder instanceof RecipeEditorHolder editorHolder)) return;
        if (!(event.getWhoClicked() instanceof Player p)) return;

        // Only handle clicks inside the editor inventory itself
        if (event.getClickedInventory() != event.getInventory()) return;

        int slot = event.getSlot();

        // Allow placing items ONLY in the 3x3 grid slots
        boolean isGridSlot = false;
        for (int s : GRID_SLOTS) {
            if (slot == s) {
                isGridSlot = true;
                break;
            }
        }

        if (isGridSlot) {
            // Force quantity to exactly 1 so every shape properly maps ingredients; the rest goes back
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                ItemStack current = editorHolder.getInventory().getItem(slot);
                if (current != null && current.getAmount() > 1) {
                    giveBack(p, current, current.getAmount() - 1);
                    current.setAmount(1);
                    editorHolder.getInventory().setItem(slot, current);
                }
            }, 1L);
            // Do not cancel, let them place the item
            return;
        }

        // Cancel all other clicks in the inventory to prevent stealing the GUI items
        event.setCancelled(true);

        // Save button
        if (slot == 49) {
            // Compile the Grid
            Map<Material, Character> mapping = new HashMap<>();
            StringBuilder shapeStr = new StringBuilder();
            char currentChar = 'A';

            // Each new material gets the next letter; a diagonal of stone gives "A  , A , A".
            for (int i = 0; i < 9; i++) {
                ItemStack item = editorHolder.getInventory().getItem(GRID_SLOTS[i]);
                if (item != null && item.getType() != Material.AIR) {
                    Material m = item.getType();
                    if (!mapping.containsKey(m)) {
                        mapping.put(m, currentChar++);
                    }
                    shapeStr.append(mapping.get(m));
                } else {
                    shapeStr.append(' ');
                }

                // Commas split the nine cells into three rows of three.
                if (i == 2 || i == 5) {
                    shapeStr.append(',');
                }
            }

            String finalShape = shapeStr.toString();
            // An all-empty grid would be all spaces and commas, which is refused here.
            if (finalShape.replace(",", "").isBlank()) {
                p.sendMessage(ChatColor.RED + "[PowerTrims] Cannot save an empty recipe!");
                return;
            }

            StringBuilder ingredientsStr = new StringBuilder();
            // Map order is unspecified, so the ingredient order can differ between saves; each
            // entry looks like "A=STONE".
            for (Map.Entry<Material, Character> entry : mapping.entrySet()) {
                if (ingredientsStr.length() > 0) ingredientsStr.append(";");
                ingredientsStr.append(entry.getValue()).append("=").append(entry.getKey().name());
            }

            // Save to config
            String basePath = editorHolder.recipeKey + ".custom_dupe.";
            // Overwrites any existing recipe for this key, then saves and reloads so it takes
            // effect at once.
            plugin.getConfig().set(basePath + "shape", finalShape);
            plugin.getConfig().set(basePath + "ingredients", ingredientsStr.toString());
            plugin.getConfig().set(basePath + "enabled", true);
            plugin.getConfig().set(basePath + "shaped", true); // Default new visual editors to shaped
            plugin.saveConfig();
            plugin.reloadPlugin();

            p.sendMessage(ChatColor.GREEN + "[PowerTrims] Visual recipe saved and active for "
                    + GuiUtil.capitalize(editorHolder.recipeKey) + "!");
            p.closeInventory();
            // Closing first and then reopening the trim menu avoids stacking two open inventories.
            menu.openTrimSettings(p, editorHolder.recipeKey);

        } else if (slot == 45) {
            // Clear Grid, giving its items back
            returnGrid(p, editorHolder.getInventory());

        } else if (slot == 53) {
            // Cancel
            p.closeInventory();
            this.menu.openTrimSettings(p, editorHolder.recipeKey);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof RecipeEditorHolder)) return;

        for (int slot : event.getRawSlots()) {
            // Raw slots from 54 up are in the player's inventory and are allowed.
            if (slot >= 54) continue; // bottom inv OK or other inventory

            boolean isGrid = false;
            for (int s : GRID_SLOTS) {
                if (slot == s) {
                    isGrid = true;
                    break;
                }
            }
            if (!isGrid) {
                // One non-grid top slot cancels the whole drag, including its grid slots.
                event.setCancelled(true); // Deny dragging into UI
                return;
            }
        }

        // Clamp dropped items to 1; the rest goes back
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (int slot : GRID_SLOTS) {
                ItemStack current = event.getInventory().getItem(slot);
                if (current != null && current.getAmount() > 1) {
                    giveBack(event.getWhoClicked(), current, current.getAmount() - 1);
                    current.setAmount(1);
                    event.getInventory().setItem(slot, current);
                }
            }
        }, 1L);
    }

    /**
     * Save, Cancel and a plain close all close the editor; the items still in its grid go back to
     * the player instead of vanishing with the inventory. The grid is emptied, so a clamp still
     * waiting for the next tick finds nothing to hand back twice.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof RecipeEditorHolder)) return;
        returnGrid(event.getPlayer(), event.getInventory());
    }

    /**
     * Gives every item in the grid back to the player and empties the grid.
     */
    private static void returnGrid(HumanEntity player, Inventory inv) {
        for (int slot : GRID_SLOTS) {
            ItemStack item = inv.getItem(slot);
            if (item != null) giveBack(player, item, item.getAmount());
            inv.setItem(slot, null);
        }
    }

    /**
     * Gives amount of the item to the player; what does not fit is dropped at their feet.
     */
    private static void giveBack(HumanEntity player, ItemStack item, int amount) {
        ItemStack back = item.clone();
        back.setAmount(amount);
        for (ItemStack left : player.getInventory().addItem(back).values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
    }
}
