package divi.powerTrims.gui;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/*
 * Dedicated per-trim settings menu.
 * Opens as its own inventory, showing only the settings for one specific trim.
 *
 * When opened without a subSection, shows top-level sections (cooldown,
 * passives, recipe, etc.) as clickable objects that open a sub-menu.
 * When opened with a subSection, shows the leaf settings within that section.
 */
public final class TrimSettingsMenu
{
  private final PowerTrimss plugin;
  private final TrimConfigMenu menu;
  private final String trimName;
  /**
   * Null means the root menu. Otherwise it names a section directly under the trim's config key.
   */
  private final String subName;
  final String title;

  /*
   * Tracks which config path each slot maps to, so click handlers can
   * resolve the correct config path for any slot.
   */
  private final Map<Integer, String> slotPaths = new HashMap<>();

  /*
   * Current page for pagination within this sub-menu.
   */
  private int page = 0;

  /*
   * Inner content rows (slots 10-16, 19-25, 28-34, 37-43).
   * 28 items per page.
   */
  private static final int[] settingSlots = {
    10, 11, 12, 13, 14, 15, 16,
    19, 20, 21, 22, 23, 24, 25,
    28, 29, 30, 31, 32, 33, 34,
    37, 38, 39, 40, 41, 42, 43
  };
  /**
   * There are 28 slots per page. For example, 30 settings give two pages, and the second page
   * shows indexes 28 and 29.
   */
  private static final int PER_PAGE = settingSlots.length;

  /*
   * Constructor for root trim menu (no sub-section).
   */
  public TrimSettingsMenu(PowerTrimss plugin, TrimConfigMenu menu, String trimName)
  {
    this(plugin, menu, trimName, null);
  }

  /*
   * Full constructor. subName can be null (root) or the name of a section
   * directly under the trim (e.g. "cooldown", "custom_dupe").
   */
  private TrimSettingsMenu(PowerTrimss plugin, TrimConfigMenu menu, String trimName, String subName)
  {
    this.plugin = plugin;
    this.menu = menu;
    this.trimName = trimName;
    this.subName = subName;

    // The root title ends in "Settings", while a sub-menu title ends with the capitalized section
    // name instead.
    if (subName == null) {
      this.title = ChatColor.DARK_PURPLE + "\u2699 " + GuiUtil.trimColor(trimName)
        + capitalize(trimName) + ChatColor.DARK_PURPLE + " Settings";
    } else {
      this.title = ChatColor.DARK_PURPLE + "\u2699 " + GuiUtil.trimColor(trimName)
        + capitalize(trimName) + ChatColor.DARK_PURPLE + " - "
        + ChatColor.LIGHT_PURPLE + capitalize(subName);
    }
  }

  /*
   * Represents a single setting item (either a leaf value or a sub-menu object).
   */
  static final class Setting
  {
    /**
     * Full dotted config path, such as "trims.<trim>" or "<trim>.cooldown".
     */
    final String path;
    final String label;
    final Object value;
    /**
     * When true, value is null and a click opens a sub-menu named after the path's last segment.
     */
    final boolean section;

    Setting(String path, String label, Object value, boolean section)
    {
      this.path = path;
      this.label = label;
      this.value = value;
      this.section = section;
    }
  }

  /*
   * Builds the list of settings to display.
   * For root: shows the top-level sections as objects (leaves and sections).
   * For sub-section: shows the leaf settings within that section.
   */
  private List<Setting> buildSettings()
  {
    List<Setting> list = new ArrayList<>();
    // All trim paths use the lowercased trim name, while titles use capitalize.
    ConfigurationSection trimSec = plugin.getConfig().getConfigurationSection(trimName.toLowerCase());
    // With no section under the lowercased trim name the menu is empty, even though the Enabled
    // and passive entries live at other paths.
    if (trimSec == null) {
      return list;
    }

    if (subName == null) {
      /*
       * Root level: show top-level config settings from multiple sources.
       * 1. "trims.<trimName>" (trim enabled)
       * 2. "passive_effects.<trimName>"
       * 3. "recipes.trim_duplication.<trimName>" (vanilla dup), if defined
       * 4. Every entry directly under the "<trimName>" section
       */

      /*
       * Trim enabled from the trims section.
       */
      boolean trimEnabled = plugin.getConfig().getBoolean("trims." + trimName.toLowerCase(), true);
      String trimEnabledPath = "trims." + trimName.toLowerCase();
      // A missing "trims.<trim>" key reads as true, so the trim shows as enabled unless it is set
      // otherwise.
      list.add(new Setting(trimEnabledPath, "Enabled", trimEnabled, false));

      /*
       * Passive effects.
       */
      String passivePath = "passive_effects." + trimName.toLowerCase();
      Object passiveVal = plugin.getConfig().get(passivePath);
      // The in-memory value falls back to the defaults, and then to an empty list, so the entry is
      // always shown.
      if (passiveVal == null && plugin.getConfig().getDefaults() != null) {
        passiveVal = plugin.getConfig().getDefaults().get(passivePath);
      }
      if (passiveVal == null) {
        passiveVal = new ArrayList<String>();
      }
      list.add(new Setting(passivePath, "Passive Potion Effects", passiveVal, false));

      /*
       * Vanilla duplication toggle (recipes.trim_duplication.<trimName>).
       */
      String recipePath = "recipes.trim_duplication." + trimName.toLowerCase();
      // This entry is only listed when either the config or the defaults define it, and a missing
      // value shows as false.
      if (plugin.getConfig().contains(recipePath) || (plugin.getConfig().getDefaults() != null && plugin.getConfig().getDefaults().contains(recipePath))) {
        boolean dupEnabled = plugin.getConfig().getBoolean(recipePath, false);
        list.add(new Setting(recipePath, "Vanilla Duplication Enabled", dupEnabled, false));
      }

      /*
       * Now iterate all other top-level sections defined directly under the
       * trim name (cooldown, custom_dupe, etc.).
       */
      for (String key : trimSec.getKeys(false)) {
        Object val = trimSec.get(key);
        // Nested sections become sub-menu entries with a null value. Leaves are listed directly
        // with their raw key as the label.
        if (val instanceof ConfigurationSection) {
          String fullPath = trimName.toLowerCase() + "." + key;
          list.add(new Setting(fullPath, capitalize(key), null, true));
        }
        else if (val != null) {
          String fullPath = trimName.toLowerCase() + "." + key;
          list.add(new Setting(fullPath, key, val, false));
        }
      }
    } else {
      /*
       * Sub-section selected: list all leaf settings within this section.
       */
      ConfigurationSection sub = trimSec.getConfigurationSection(subName);
      if (sub != null) {
        for (String key : sub.getKeys(false)) {
          Object val = sub.get(key);
          // Inside a sub-section, nested sections and null values are skipped, so only one level
          // deep is editable here.
          if (val == null || val instanceof ConfigurationSection) {
            continue;
          }
          // subName is used as stored, not lowercased, because it always comes from a config key
          // and must match that key's case.
          String fullPath = trimName.toLowerCase() + "." + subName + "." + key;
          list.add(new Setting(fullPath, key, val, false));
        }
      }
    }

    return list;
  }

  /*
   * Opens the per-trim menu for the player.
   */
  public void open(Player player)
  {
    // Reopens the page this instance last showed; a new instance starts at page 0.
    openPage(player, page);
  }

  /*
   * Opens a specific page of the per-trim menu.
   */
  private void openPage(Player player, int newPage)
  {
    // Set first so that the clamp below and later clicks use the requested page.
    this.page = newPage;

    // The holder id uses trimName as passed, not lowercased.
    TrimConfigMenu.MenuHolder holder = TrimConfigMenu.newHolder(
      "trim_settings_" + trimName);
    // 54 slots make six rows of nine; borderSlots is the outer ring and settingSlots the 4x7 block
    // inside it.
    Inventory actual = Bukkit.createInventory(holder, 54, title);
    // The holder must exist before createInventory is called, so its link back to the inventory is
    // set afterward.
    holder.inventory = actual;

    // The slot map is cleared before rebuilding so that slots from a previous page or an old
    // layout cannot resolve to stale paths.
    slotPaths.clear();

    ItemStack border = GuiUtil.blankPane();
    int[] borderSlots = {0, 1, 2, 3, 4, 5, 6, 7, 8,
      9, 17, 18, 26, 27, 35, 36, 44,
      45, 46, 47, 48, 49, 50, 51, 52, 53};
    for (int s : borderSlots) {
      actual.setItem(s, border);
    }

    /*
     * Header at slot 4.
     */
    Material header = GuiUtil.trimMaterial(trimName);
    // Slot 4 is also a border slot, and the header set here replaces the border item.
    actual.setItem(4, GuiUtil.createItem(header,
      GuiUtil.trimColor(trimName) + "\u00A7l" + capitalize(trimName) + " Trim",
      ChatColor.GRAY + "Configure all settings for this trim", "",
      ChatColor.DARK_GRAY + "All time values are shown in seconds"));

    /*
     * Fill inner slots with pagination.
     */
    List<Setting> settings = buildSettings();
    // For example, 0 settings still give 1 page, 28 give 1 page and 29 give 2 pages.
    int totalPages = Math.max(1, (int) Math.ceil((double) settings.size() / PER_PAGE));
    // The page is clamped because the settings can shrink between opens, for example after a
    // reset. Any out-of-range page falls back to the last valid page.
    if (page >= totalPages) page = totalPages - 1;
    if (page < 0) page = 0;

    // Page 1 covers indexes 28 to 55, cut at the list size.
    int start = page * PER_PAGE;
    int end = Math.min(start + PER_PAGE, settings.size());

    for (int i = start; i < end; i++) {
      int localIndex = i - start;
      if (localIndex >= settingSlots.length) break;
      int slot = settingSlots[localIndex];
      Setting setting = settings.get(i);

      if (setting.section) {
        /*
         * Section entry: show as a clickable object that opens a sub-menu.
         */
        Material icon = Material.CHEST;
        String lower = setting.label.toLowerCase();
        // The icon is chosen by substring of the label. Checks run in order, so the first match
        // wins.
        if (lower.contains("passive")) icon = Material.POTION;
        else if (lower.contains("primary")) icon = Material.DIAMOND_SWORD;
        else if (lower.contains("ult") || lower.contains("ultimate")) icon = Material.NETHER_STAR;
        else if (lower.contains("recipe")) icon = Material.CRAFTING_TABLE;

        actual.setItem(slot, GuiUtil.createItem(icon,
          ChatColor.GOLD + "\u00A7l" + setting.label + " Settings",
          ChatColor.GRAY + "Click to open " + setting.label.toLowerCase() + " settings",
          ChatColor.DARK_GRAY + "Contains all " + setting.label.toLowerCase() + " configuration options"));
        // Section slots map to their path as well; onClick tells them apart by the config value
        // found at that path.
        slotPaths.put(slot, setting.path);

      } else {
        String fullPath = setting.path;
        // When defaults exist but have no entry for this path, the current value doubles as the
        // default.
        Object defaultVal = (plugin.getConfig().getDefaults() != null)
          ? plugin.getConfig().getDefaults().get(fullPath) : setting.value;
        if (defaultVal == null) defaultVal = setting.value;

        actual.setItem(slot, settingItem(fullPath, setting.label, setting.value, defaultVal));
        slotPaths.put(slot, fullPath);
      }
    }

    /*
     * Back button at slot 45.
     */
    ItemStack back;
    if (subName == null) {
      back = GuiUtil.createItem(Material.ARROW,
        ChatColor.YELLOW + "\u00AB Back to Trims Menu",
        ChatColor.GRAY + "Return to global trim selection");
    } else {
      back = GuiUtil.createItem(Material.ARROW,
        ChatColor.YELLOW + "\u00AB Back to " + capitalize(trimName),
        ChatColor.GRAY + "Return to main trim menu");
    }
    // The back, undo, save, reset, and pager items replace the bottom border items in their slots.
    actual.setItem(45, back);

    /*
     * Pagination controls (if more than one page).
     */
    if (totalPages > 1) {
      // On page 0, slot 46 keeps its border pane, and onClick ignores it there as well.
      if (page > 0) {
        actual.setItem(46, GuiUtil.createItem(Material.SPECTRAL_ARROW,
          ChatColor.AQUA + "\u25C0 Previous Page",
          ChatColor.GRAY + "Go to page " + page));
      }
      actual.setItem(47, GuiUtil.createItem(Material.PAPER,
        ChatColor.WHITE + "Page " + (page + 1) + "/" + totalPages,
        settings.size() + " total settings"));
      if (page < totalPages - 1) {
        actual.setItem(52, GuiUtil.createItem(Material.SPECTRAL_ARROW,
          ChatColor.AQUA + "Next Page \u25B6",
          ChatColor.GRAY + "Go to page " + (page + 2)));
      }
    }

    /*
     * Undo button.
     */
    actual.setItem(48, GuiUtil.createItem(Material.ORANGE_DYE,
      ChatColor.GOLD + "\u21B6 Undo Changes",
      ChatColor.GRAY + "Revert unsaved changes",
      ChatColor.DARK_GRAY + "Only works before saving"));

    /*
     * Save & Apply button.
     */
    actual.setItem(49, GuiUtil.createItem(Material.LIME_DYE,
      ChatColor.GREEN + "\u2714 Save & Apply",
      ChatColor.GRAY + "Save changes to config",
      ChatColor.GRAY + "and apply immediately"));

    /*
     * Reset to Default button.
     */
    actual.setItem(50, GuiUtil.createItem(Material.RED_DYE,
      ChatColor.RED + "\u2716 Reset All to Default",
      ChatColor.GRAY + "Reset all values for this trim",
      ChatColor.DARK_RED + "This cannot be undone!"));

    /*
     * Visual Recipe Editor button (shown on the root menu and the "recipe" section).
     */
    if (subName == null || subName.equalsIgnoreCase("recipe")) {
      // Shown under the same condition that onClick checks before handling slot 51.
      actual.setItem(51, GuiUtil.createItem(Material.CRAFTING_TABLE,
        ChatColor.LIGHT_PURPLE + "\u2726 Open Visual Recipe Editor",
        ChatColor.GRAY + "Construct the custom dupe recipe",
        ChatColor.GRAY + "visually using an interactive grid."));
    }

    player.openInventory(actual);
  }

  /*
   * Creates a setting item with name, detailed lore including current and default values.
   */
  private static ItemStack settingItem(String fullPath, String label, Object value, Object defaultVal)
  {
    Material icon = GuiUtil.iconForValue(value);
    String name = ChatColor.WHITE + GuiUtil.toTitleCase(label);
    List<String> lore = GuiUtil.describeSetting(fullPath, value, defaultVal != null ? defaultVal : value);

    return GuiUtil.createItem(icon, name, lore);
  }

  /*
   * Handles a click in this per-trim menu.
   */
  public void onClick(Player player, int slot, ClickType clickType)
  {
    /*
     * Back button.
     */
    if (slot == 45) {
      if (subName == null) {
        menu.openMainMenu(player);
      } else {
        menu.openTrimSettings(player, trimName);
      }
      return;
    }

    /*
     * Pagination buttons.
     */
    if (slot == 46 && page > 0) {
      openPage(player, page - 1);
      return;
    }
    // On a single page, slot 52 holds a border pane, and the recomputed count keeps a click there
    // from moving.
    if (slot == 52) {
      // The page count is recomputed from live settings, since the config may have changed since
      // the page was drawn.
      int totalPages = Math.max(1, (int) Math.ceil((double) buildSettings().size() / PER_PAGE));
      if (page < totalPages - 1) {
        openPage(player, page + 1);
      }
      return;
    }

    /*
     * Undo button: restore the values recorded for this player.
     */
    if (slot == 48) {
      // Undo values are stored per player and keyed by full path. They are written back directly
      // and then cleared, so a second undo does nothing.
      Map<String, Object> undo = menu.originalValues.get(player.getUniqueId());
      if (undo != null && !undo.isEmpty()) {
        for (Map.Entry<String, Object> entry : undo.entrySet()) {
          menu.plugin.getConfig().set(entry.getKey(), entry.getValue());
        }
        undo.clear();
      }
      player.sendMessage(ChatColor.GOLD + "[PowerTrims] " + ChatColor.YELLOW
        + "Changes reverted in-memory.");
      player.sendMessage(ChatColor.GRAY + "Click Save to persist, or close to discard.");
      // Redrawn so the items show the reverted values.
      openPage(player, page);
      return;
    }

    /*
     * Save & Apply button.
     */
    if (slot == 49) {
      player.closeInventory();
      menu.saveAndReload(player);
      player.sendMessage(ChatColor.GREEN + "[PowerTrims] " + ChatColor.WHITE
        + "Configuration saved and applied!");
      // The page is copied now so that the deferred reopen shows the page that was visible at the
      // time of the click.
      int currPage = page;
      // The reopen is deferred one tick because opening an inventory while the click event is
      // still being handled may not take effect. The close above makes the menu's close check
      // drop this menu in that same tick, so it is registered for the player again first.
      Bukkit.getScheduler().runTaskLater(plugin, () -> {
        menu.settingsMenus.put(player.getUniqueId(), this);
        openPage(player, currPage);
      }, 1L);
      return;
    }

    /*
     * Reset to Default button.
     */
    if (slot == 50) {
      player.closeInventory();
      // Defaults are written before saving, so the reset values are the ones persisted.
      menu.restoreDefaults(trimName);
      menu.saveAndReload(player);
      player.sendMessage(ChatColor.RED + "[PowerTrims] " + ChatColor.WHITE
        + "Reset " + trimName + " to default values.");
      Bukkit.getScheduler().runTaskLater(plugin, () -> {
        menu.settingsMenus.put(player.getUniqueId(), this);
        // Page 0 is used because the reset list may be shorter than the page that was shown.
        openPage(player, 0);
      }, 1L);
      return;
    }

    /*
     * Visual Recipe Editor button.
     */
    if (slot == 51 && (subName == null || subName.equalsIgnoreCase("recipe"))) {
      player.closeInventory();
      // The created instance is not kept. The editor is opened through the menu afterwards.
      new RecipeEditor(plugin, this.menu);
      this.menu.openRecipeEditor(player, trimName);
      return;
    }

    /*
     * Look up the config path for this slot.
     */
    String fullPath = slotPaths.get(slot);
    // Border, header and empty inner slots have no path and do nothing.
    if (fullPath == null) {
      return;
    }

    // The value is read from the live config rather than the Setting drawn on the page, so changes
    // made after the draw are seen.
    Object currentVal = plugin.getConfig().get(fullPath);

    // Section entries are recognised by the live config value, not by Setting.section.
    if (currentVal instanceof ConfigurationSection) {
      /*
       * Category entry clicked: open a sub-menu for this section.
       */
      String[] pathParts = fullPath.split("\\.");
      // The last dotted segment becomes the sub-menu's subName, so "<trim>.cooldown" opens
      // "cooldown".
      String sectionName = pathParts[pathParts.length - 1];
      TrimSettingsMenu subMenu = new TrimSettingsMenu(plugin,
        menu, trimName, sectionName);
      // The sub-menu is registered per player so that later clicks route to it instead of this
      // root instance.
      menu.settingsMenus.put(player.getUniqueId(), subMenu);
      subMenu.open(player);
      return;
    }

    // Paths with no value in the live config are ignored, even if a default exists.
    if (currentVal == null) return;

    /*
     * Leaf value clicked: adjust the value.
     */
    Object newValue;
    if (clickType == ClickType.DROP || clickType == ClickType.CONTROL_DROP) {
      /*
       * Drop key: hand the value over to the menu's value input.
       */
      menu.beginEdit(player, fullPath, currentVal, trimName);
      return;
    }

    // A middle click resets only this one value, and nothing is saved.
    if (clickType == ClickType.MIDDLE) {
      /*
       * Reset to Default.
       */
      newValue = (plugin.getConfig().getDefaults() != null)
        ? plugin.getConfig().getDefaults().get(fullPath)
        : currentVal;
      // The display name and lore defaults under "trims.<trim>" make the enable flag's default a
      // section; as in TrimConfigMenu.restoreDefaults, the flag is then set enabled.
      if (newValue instanceof ConfigurationSection) newValue = plugin.getConfig().getDefaults().getBoolean(fullPath, true);
      // A key with no default keeps its value, as the menu shows it as its own default.
      if (newValue == null) newValue = currentVal;
    }
    else if (currentVal instanceof Boolean) {
      // Any other click flips a boolean, whatever the button or shift state.
      newValue = !(Boolean) currentVal;
    }
    else {
      /*
       * Numeric adjustment: left click increases, right click decreases,
       * shift uses a larger step.
       */
      boolean isShift = clickType.isShiftClick();
      boolean isLeft = clickType.isLeftClick();
      double mult = isLeft ? 1.0 : -1.0;

      // Time-like paths step by 20 or 200 integer units. For example, 40 with a right click
      // becomes 20. Other integers step by 1 or 10, and all results are floored at 0.
      boolean isTick = fullPath.toLowerCase().contains("_ticks") || 
                       fullPath.toLowerCase().contains("_tick") || 
                       fullPath.toLowerCase().endsWith("ticks") ||
                       fullPath.toLowerCase().contains("duration") ||
                       fullPath.toLowerCase().contains("interval");

      if (currentVal instanceof Integer) {
        int change = isTick ? (isShift ? 200 : 20) : (isShift ? 10 : 1);
        // Any click that is not a left click counts as a decrease, including click types other
        // than right.
        newValue = Math.max(0, (int) currentVal + (int) (change * mult));
      }
      else if (currentVal instanceof Double) {
        double change = isShift ? 1.0 : 0.1;
        double v = (double) currentVal + (change * mult);
        /*
         * Ensure precision stays reasonably clean.
         */
        v = Math.round(v * 100.0) / 100.0;
        // The floor applies after rounding: 0.05 with a right click gives -0.05, which then
        // becomes 0.0.
        newValue = Math.max(0.0, v);
      }
      else if (currentVal instanceof Long) {
        // Non-tick longs step by 1000 or 10000.
        long change = isTick ? (isShift ? 200 : 20) : (isShift ? 10000 : 1000);
        // For example, 5000 becomes 4000 with a right click and 15000 with a shift-left click;
        // tick-like longs step like integers.
        newValue = Math.max(0L, (long) currentVal + (long) (change * mult));
      }
      else if (currentVal instanceof Boolean) {
        newValue = !(Boolean) currentVal;
      }
      else {
        /*
         * Do nothing for lists, etc.
         */
        newValue = currentVal;
      }
    }

    // The old value is recorded before it is overwritten, so undo can restore it.
    menu.rememberOriginalValue(player, fullPath, currentVal);
    // Only the in-memory config changes here; the Save button persists it.
    plugin.getConfig().set(fullPath, newValue);

    /*
     * Refresh the current page.
     */
    openPage(player, page);
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
  }

  private static String capitalize(String s)
  {
    // Null and empty input are returned unchanged.
    if (s == null || s.isEmpty()) return s;
    // The rest of the string is lowercased, so "CUSTOM_DUPE" becomes "Custom_dupe" and underscores
    // are kept.
    return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
  }
}
