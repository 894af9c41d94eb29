package divi.powerTrims.gui;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/*
 * Dedicated recipe viewer menu for custom recipes.
 * Displays ingredients in a shaped grid layout matching the actual
 * recipe shape defined in the config.
 */
public final class RecipeViewer implements Listener
{
  private final PowerTrimss plugin;

  public RecipeViewer(PowerTrimss plugin)
  {
    this.plugin = plugin;
  }

  /*
   * Marker inventory holder so we can identify recipe viewer inventories
   * in the click handler.
   */
  public static final class RecipeHolder implements InventoryHolder
  {
    /**
     * Assigned right after createInventory and null until then.
     */
    Inventory inventory;

    @Override
    public Inventory getInventory()
    {
      return inventory;
    }
  }

  /*
   * Ingredient grid positions (3x3 layout in a 54-slot chest):
   *
   *   Row 1:  12  13  14
   *   Row 2:  21  22  23
   *   Row 3:  30  31  32
   *
   * The result template is shown at slot 25.
   */
  private static final int[] recipeSlots = {
    12, 13, 14,  // Row 1
    21, 22, 23,  // Row 2
    30, 31, 32   // Row 3
  };

  /*
   * Opens the recipe viewer for the given trim.
   * Shows the ingredients in a shaped grid layout matching the custom recipe.
   */
  public void openRecipeViewer(Player player, String trimName)
  {
    FileConfiguration config = plugin.getConfig();
    // The trim name is lowercased for the path, so "Ward" and "ward" read the same section.
    String basePath = trimName.toLowerCase() + ".custom_dupe.";

    /*
     * Check if a custom recipe exists for this trim.
     */
    if (!config.contains(basePath + "enabled")) {
      player.sendMessage(ChatColor.RED + "Custom duplication recipe not found for " + trimName);
      return;
    }

    /*
     * If recipe is disabled, don't show the viewer unless the player is an admin.
     */
    boolean currentlyEnabled = config.getBoolean(basePath + "enabled");
    // The permission node is fixed here and is not read from config-gui.permission.
    if (!currentlyEnabled && !player.hasPermission("powertrims.admin")) {
      player.sendMessage(ChatColor.RED + "This recipe is currently disabled.");
      return;
    }

    /*
     * Create the viewer inventory with our holder.
     */
    RecipeHolder holder = new RecipeHolder();
    Inventory viewer = Bukkit.createInventory(holder, 54,
      ChatColor.DARK_PURPLE + "Recipe: " + GuiUtil.capitalize(trimName));
    holder.inventory = viewer;

    /*
     * Fill every slot with the filler item.
     */
    ItemStack filler = GuiUtil.blankPane();

    // Slots are filled with filler first so that any grid cell left unset later stays an empty,
    // visibly open square rather than a filler pane.
    for (int i = 0; i < 54; i++) {
      viewer.setItem(i, filler);
    }

    /*
     * Clear all the recipe slots.
     */
    for (int slot : recipeSlots) {
      viewer.setItem(slot, null);
    }

    /*
     * Read config values.
     */
    boolean isShaped = config.getBoolean(basePath + "shaped");
    int yieldAmount = config.getInt(basePath + "yield_amount");
    // A missing or non-positive yield_amount reads as 0 from getInt, so the template stack shows 2
    // instead of an empty stack.
    if (yieldAmount <= 0) {
      yieldAmount = 2;
    }

    String ingredientsStr = config.getString(basePath + "ingredients");
    // A missing ingredients entry leaves both maps empty, so the grid shows nothing.
    if (ingredientsStr == null) {
      ingredientsStr = "";
    }

    /*
     * Parse ingredients and build the item map.
     */
    Map<Character, ItemStack> ingredientItems = new HashMap<>();
    Map<Character, Integer> ingredientAmounts = new HashMap<>();

    // Format is "K=material[,alt...][:count]" separated by ';'. An empty string splits to one
    // empty part, which fails the length check below.
    String[] ingredientParts = ingredientsStr.split(";");

    for (String part : ingredientParts) {
      // For "A=IRON_INGOT,GOLD_INGOT:3" the key is A and the value is "IRON_INGOT,GOLD_INGOT:3".
      String[] keyValue = part.split("=");
      // Parts with no '=' or more than one '=' are skipped silently.
      if (keyValue.length != 2) {
        continue;
      }

      // Only the first non-space character of the key is used, so "AB=stone" is stored under 'A'.
      // A blank key throws StringIndexOutOfBoundsException.
      char key = keyValue[0].trim().charAt(0);
      String value = keyValue[1];

      /*
       * Parse optional count suffix (material:count).
       */
      String[] colonParts = value.split(":");
      // With the example above, the material part is "IRON_INGOT,GOLD_INGOT" and the count is 3.
      // Anything after a second colon is ignored.
      String materialPart = colonParts[0];
      int count = 1;

      if (colonParts.length > 1) {
        try {
          // An unparsable count keeps the default of 1. Zero or negative counts are stored as
          // given and place nothing in the shapeless layout.
          count = Integer.parseInt(colonParts[1].trim());
        }
        catch (Exception ignored) {
        }
      }

      /*
       * Handle alternative items (mat1,mat2,mat3).
       */
      String[] alternatives = materialPart.split(",");
      // Only the first alternative decides the shown item, and matchMaterial ignores case, so
      // "iron_ingot" works too. The other names appear in the lore as typed and are not checked.
      Material mainMat = Material.matchMaterial(alternatives[0].trim());

      // Unknown material names drop the whole ingredient, and its key is then skipped in the shape
      // as well.
      if (mainMat != null) {
        // The stack always holds one item. The count only affects the shapeless layout.
        ItemStack item = new ItemStack (mainMat);

        /*
         * If there are alternatives, add lore listing them.
         */
        if (alternatives.length > 1) {
          ItemMeta meta = item.getItemMeta();
          if (meta != null) {
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Accepts Alternatives:");
            for (int j = 1; j < alternatives.length; j++) {
              lore.add(ChatColor.GRAY + "- " + alternatives[j].trim());
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
          }
        }

        // A key that repeats overwrites the earlier entry.
        ingredientItems.put(key, item);
        ingredientAmounts.put(key, count);
      }
    }

    /*
     * Place ingredients according to the shape (shaped) or sequentially (shapeless).
     */
    if (isShaped) {
      /*
       * For shaped recipes, parse the shape string and place items in the grid.
       * Shape format: up to three comma-separated rows, each character being an
       * ingredient key or a space.
       */
      String shapeStr = config.getString(basePath + "shape");
      if (shapeStr != null) {
        // String.split drops trailing empty parts, so "A,," gives a single row and the lower rows
        // stay empty.
        String[] rows = shapeStr.split(",");
        // Rows past the third and columns past the third are ignored, so the grid index row * 3 +
        // col stays within 0..8. For example, row 2, col 1 gives index 7, which is slot 31.
        for (int row = 0; row < rows.length && row < 3; row++) {
          String rowStr = rows[row];
          for (int col = 0; col < rowStr.length() && col < 3; col++) {
            // Keys are matched case-sensitively, so 'a' in the shape does not find an ingredient
            // stored as 'A'.
            char keyChar = rowStr.charAt(col);
            if (keyChar == ' ') {
              continue;
            }

            // Shape characters with no parsed ingredient leave the cell empty.
            if (ingredientItems.containsKey(keyChar)) {
              int gridSlot = row * 3 + col;
              // Each cell gets its own clone, so a key used in several cells does not share one
              // stack.
              viewer.setItem(recipeSlots[gridSlot], ingredientItems.get(keyChar).clone());
            }
          }
        }
      }
    }
    else {
      /*
       * For shapeless recipes, place ingredients in order.
       */
      int slotIndex = 0;
      // HashMap iteration order is not the config order, so the shapeless layout order is
      // unspecified. Each key repeats count times, and the whole layout is capped at the nine grid
      // slots.
      for (Map.Entry<Character, ItemStack> entry : ingredientItems.entrySet()) {
        int amt = ingredientAmounts.getOrDefault(entry.getKey(), 1);
        for (int a = 0; a < amt && slotIndex < 9; a++) {
          // Counts of 3 for A and 4 for B fill seven slots. A further count of 5 would add only
          // two more.
          viewer.setItem(recipeSlots[slotIndex++], entry.getValue().clone());
        }
      }
    }

    /*
     * Show the template item at slot 25.
     */
    Material templateMat = GuiUtil.trimMaterial(trimName);
    if (templateMat != null) {
      // The stack size shows the yield, for example 2 when none is set.
      ItemStack template = new ItemStack (templateMat, yieldAmount);
      ItemMeta templateMeta = template.getItemMeta();
      if (templateMeta != null) {
        templateMeta.setDisplayName(GuiUtil.trimColor(trimName) + "\u00A7l" + GuiUtil.capitalize(trimName) + " Template");
        template.setItemMeta(templateMeta);
      }
      viewer.setItem(25, template);
    }

    /*
     * Close button.
     */
    viewer.setItem(49, GuiUtil.createItem(
      Material.BARRIER,
      ChatColor.RED + "Close",
      ChatColor.GRAY + "Click to close viewer"));

    /*
     * Recipe type indicator.
     */
    viewer.setItem(4, GuiUtil.createItem(
      Material.CRAFTING_TABLE,
      ChatColor.GOLD + "Recipe Info",
      ChatColor.GRAY + "Type: " + ChatColor.AQUA + (isShaped ? "Shaped" : "Shapeless"),
      ChatColor.GRAY + "Status: " + (currentlyEnabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled")));

    player.openInventory(viewer);
  }

  /*
   * Handle clicks in the recipe viewer (prevent moving items).
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void onInventoryClick(InventoryClickEvent event)
  {
    // getInventory is the top inventory, so while the viewer is open every click is cancelled,
    // including clicks in the player's own inventory.
    Inventory clickedInv = event.getInventory();
    // The holder type identifies the viewer, so the title text is never relied on for this.
    if (!(clickedInv.getHolder() instanceof RecipeHolder)) {
      return;
    }

    /*
     * Cancel all item movement in the recipe viewer.
     */
    event.setCancelled(true);

    /*
     * Handle close button.
     */
    if (event.getSlot() == 49) {
      event.getWhoClicked().closeInventory();
    }
  }

  /*
   * Prevent dragging in the recipe viewer.
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void onInventoryDrag(InventoryDragEvent event)
  {
    // Drags are cancelled whenever the viewer is the top inventory, even when they cover only the
    // player's own slots.
    if (event.getInventory().getHolder() instanceof RecipeHolder) {
      event.setCancelled(true);
    }
  }
}
