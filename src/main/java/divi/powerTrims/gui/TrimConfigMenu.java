/*
 * Builds a chest-style configuration GUI for the plugin's trims and handles its inventory and chat
 * events. The main menu lists each trim with its enabled status; a click either toggles the trim,
 * reloads the plugin, or opens a per-trim TrimSettingsMenu, and later clicks in that menu are
 * routed to it through settingsMenus. Editing a value closes the inventory and parks a PendingEdit
 * keyed by player UUID, so that player's next chat line is read as the new value. The chat handler
 * parses the line by ValueType and then, on the main thread, records the first original value per
 * path in originalValues and sets the config in memory. saveAndReload writes the config to disk
 * and forgets those originals.
 */
package divi.powerTrims.gui;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class TrimConfigMenu implements Listener {

    final PowerTrimss plugin;
    private static final String MENU_ID = "main_menu";
    /**
     * Inventory title of the main menu; Bukkit shows it as the view title.
     */
    private final String title = ChatColor.DARK_PURPLE + "\u2699 PowerTrims Config";

    /**
     * Index i pairs with index i of the slot arrays in openMainMenu and onInventoryClick, so order
     * matters: 17 names fill exactly the 17 listed slots, and reordering either side moves trims
     * to different buttons.
     */
    private static final String[] TRIM_NAMES = {
        "sentry", "silence", "vex", "ward", "wild",
        "coast", "dune", "eye", "host", "raiser",
        "rib", "snout", "spire", "tide", "wayfinder",
        "flow", "bolt"
    };

    private final RecipeEditor recipeEditor;

    /**
     * Holds the settings menu a player currently has open, so onInventoryClick can forward clicks
     * to it; entries are dropped by openMainMenu or when the player closes back to the plain
     * inventory view.
     */
    final Map<UUID, TrimSettingsMenu> settingsMenus = new HashMap<>();
    /**
     * Per player, maps a config path to its value before the first unsaved edit; filled by
     * rememberOriginalValue and cleared only by saveAndReload.
     */
    final Map<UUID, Map<String, Object>> originalValues = new HashMap<>();

    /**
     * Concurrent map because onPlayerChat reads and removes entries from the asynchronous chat
     * thread while the inventory handlers use it on the main thread.
     */
    private final Map<UUID, PendingEdit> pendingEdits = new ConcurrentHashMap<>();

    /**
     * Chosen in beginEdit from the current value and the key name; it decides how onPlayerChat
     * parses the chat line and which unit hint is shown.
     */
    public enum ValueType {
        INTEGER,
        DOUBLE,
        LONG_MS,
        LONG_TICKS,
        BOOLEAN,
        STRING,
        STRING_LIST
    }

    /**
     * Snapshot of one in-progress chat edit; value is the config value at the moment editing
     * began, which becomes the remembered original on the first edit of that path.
     */
    public static final class PendingEdit {
        public final String path;
        public final Object value;
        public final String trimName;
        public final ValueType type;

        public PendingEdit(String path, Object value, String trimName, ValueType type) {
            this.path = path;
            this.value = value;
            this.trimName = trimName;
            this.type = type;
        }
    }

    public TrimConfigMenu(PowerTrimss plugin) {
        this.plugin = plugin;
        this.recipeEditor = new RecipeEditor(plugin, this);
        // The recipe editor is a listener of its own, registered with the plugin manager as soon
        // as this menu is built.
        plugin.getServer().getPluginManager().registerEvents(recipeEditor, plugin);
    }

    public final void openMainMenu(Player player) {
        // Opening the main menu drops any settings menu and any waiting chat edit for this player.
        // Unsaved values in originalValues are kept.
        settingsMenus.remove(player.getUniqueId());
        pendingEdits.remove(player.getUniqueId());
        MenuHolder holder = newHolder(MENU_ID);
        // The holder must exist before the inventory is created, so its inventory field is filled
        // in on the next line for getInventory to return.
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.inventory = inv;
        // Fills the border: the top row (0 to 8), the bottom row (45 to 53) and both side columns;
        // slots 49 and 53 are later overwritten by the reload and close buttons.
        ItemStack filler = GuiUtil.blankPane();
        for (int i = 0; i < 9; i++) inv.setItem(i, filler);
        for (int i = 45; i < 54; i++) inv.setItem(i, filler);
        inv.setItem(9, filler);
        inv.setItem(17, filler);
        inv.setItem(18, filler);
        inv.setItem(26, filler);
        inv.setItem(27, filler);
        inv.setItem(35, filler);
        inv.setItem(36, filler);
        inv.setItem(44, filler);
        inv.setItem(4, GuiUtil.createItem(Material.NETHERITE_CHESTPLATE,
                ChatColor.GOLD + "§lPowerTrims Configuration",
                ChatColor.GRAY + "Click a trim to configure its settings",
                "",
                ChatColor.YELLOW + "Total Trims: " + ChatColor.WHITE + TRIM_NAMES.length));
        // Must match the array in onInventoryClick index for index; rows start at 10, 19 and 28 to
        // stay inside the border.
        int[] slots = {10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30};
        for (int i = 0; i < TRIM_NAMES.length && i < slots.length; i++) {
            String trimName = TRIM_NAMES[i];
            // A missing key reads as enabled, so trims absent from the config show as enabled.
            boolean enabled = plugin.getConfig().getBoolean("trims." + trimName, true);
            ChatColor col = GuiUtil.trimColor(trimName);
            String status = enabled ? ChatColor.GREEN + "✔ Enabled" : ChatColor.RED + "✖ Disabled";
            ItemStack item = GuiUtil.createItem(
                    GuiUtil.trimMaterial(trimName),
                    col + "§l" + capitalize(trimName) + " Trim",
                    ChatColor.GRAY + "Click to configure",
                    "",
                    status,
                    "",
                    ChatColor.DARK_GRAY + "Right-click to toggle"
            );
            inv.setItem(slots[i], item);
        }
        inv.setItem(49, GuiUtil.createItem(
                Material.ENDER_EYE,
                ChatColor.LIGHT_PURPLE + "↻ Reload Plugin",
                ChatColor.GRAY + "Reload all plugin settings",
                ChatColor.GRAY + "from config files"
        ));
        inv.setItem(53, GuiUtil.createItem(
                Material.BARRIER,
                ChatColor.RED + "✖ Close",
                ChatColor.GRAY + "Close the config menu"
        ));

        player.openInventory(inv);
    }
    public final void openTrimSettings(Player player, String trimName) {
        pendingEdits.remove(player.getUniqueId());
        TrimSettingsMenu settingsMenu = new TrimSettingsMenu(plugin, this, trimName);
        settingsMenus.put(player.getUniqueId(), settingsMenu);
        // computeIfAbsent keeps any originals already recorded, so unsaved edits across several
        // trims accumulate until saveAndReload.
        originalValues.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        settingsMenu.open(player);
    }

    public final void openRecipeEditor(Player player, String trimName) {
        pendingEdits.remove(player.getUniqueId());
        RecipeEditor.open(player, trimName);
    }

    /**
     * Any view whose top inventory has a MenuHolder is one of these menus.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        HumanEntity clicker = event.getWhoClicked();
        if (!(clicker instanceof Player)) return;
        Player player = (Player) clicker;
        Inventory clickedInv = event.getInventory();
        InventoryHolder rawHolder = clickedInv.getHolder();
        if (!(rawHolder instanceof MenuHolder)) return;
        MenuHolder holder = (MenuHolder) rawHolder;
        // event.getInventory() is the top inventory, so cancelling here also blocks clicks in the
        // player's own inventory under the menu; the next line then ignores those bottom clicks.
        event.setCancelled(true);
        if (event.getClickedInventory() != clickedInv) return;

        if (holder.menuId.equals(MENU_ID)) {
            int slot = event.getSlot();
            boolean isRightClick = event.getClick().isRightClick();
            // Same slot layout as openMainMenu; slot i maps back to TRIM_NAMES[i].
            int[] slots = {10, 11, 12, 13, 14, 15, 16,
                    19, 20, 21, 22, 23, 24, 25,
                    28, 29, 30};
            for (int i = 0; i < slots.length && i < TRIM_NAMES.length; i++) {
                if (slots[i] == slot) {
                    String trimName = TRIM_NAMES[i];
                    if (isRightClick) {
                        String path = "trims." + trimName;
                        boolean enabled = plugin.getConfig().getBoolean(path, true);
                        // Flips the stored flag; because a missing key reads true, the first
                        // right-click on an unset trim writes false.
                        plugin.getConfig().set(path, !enabled);
                        plugin.saveConfig();
                        player.closeInventory();
                        plugin.reloadPlugin();
                        // Worded from the old value: enabled true means the trim is now disabled.
                        String status = enabled ? ChatColor.RED + "disabled" : ChatColor.GREEN + "enabled";
                        player.sendMessage(ChatColor.GOLD + "[PowerTrims] "
                                + ChatColor.WHITE + capitalize(trimName)
                                + " has been " + status + ".");
                        // Reopens one tick later so the close and reload above finish before a new
                        // inventory is opened.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> openMainMenu(player), 1L);
                    } else {
                        openTrimSettings(player, trimName);
                    }
                    return;
                }
            }
            // Slots 49 and 53 are only reached when the click was not on a trim slot.
            if (slot == 49) {
                player.closeInventory();
                plugin.reloadPlugin();
                player.sendMessage(ChatColor.GREEN + "[PowerTrims] "
                        + ChatColor.WHITE + "Plugin reloaded successfully!");
                Bukkit.getScheduler().runTaskLater(plugin, () -> openMainMenu(player), 1L);
            } else if (slot == 53) {
                player.closeInventory();
            }
        } else if (holder.menuId.startsWith("trim_settings_")) {
            TrimSettingsMenu settingsMenu = settingsMenus.get(player.getUniqueId());
            if (settingsMenu != null) {
                settingsMenu.onClick(player, event.getSlot(), event.getClick());
            }
        }
    }


    /**
     * Drags are a separate event from clicks, so they are cancelled here to keep items from being
     * spread into any menu.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory inv = event.getInventory();
        if (inv.getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        HumanEntity closer = event.getPlayer();
        if (!(closer instanceof Player)) return;
        Player player = (Player) closer;
        String closedTitle = event.getView().getTitle();
        TrimSettingsMenu settingsMenu = settingsMenus.get(player.getUniqueId());
        // Settings menus are recognised by view title, not by holder.
        if (settingsMenu != null && closedTitle.equals(settingsMenu.title)) {
            // Checked one tick later, once any inventory opened as part of the close has taken
            // effect. The record is dropped only when no chat edit is waiting and the top
            // inventory is the player's own crafting view, meaning no other menu replaced this
            // one; reopening settings keeps it.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (pendingEdits.containsKey(player.getUniqueId())) return;
                InventoryType type = player.getOpenInventory().getTopInventory().getType();
                if (type == InventoryType.CRAFTING) {
                    settingsMenus.remove(player.getUniqueId());
                }
            }, 1L);
        }
    }

    public final void beginEdit(Player player, String path, Object currentValue, String trimName) {
        // Lower-cased so the key-name checks below ignore case.
        String key = path.toLowerCase();
        // Tick-based keys are edited in seconds, as are millisecond values
        ValueType type;
        // Order decides the type. Booleans come first, then any key naming ticks, whatever its
        // value type: "effect_ticks" holding Integer 40 becomes LONG_TICKS, is shown in seconds,
        // and an input of 2 is stored as 40L. Other Longs are milliseconds, and values of any
        // other kind, including null, fall back to DOUBLE.
        if (currentValue instanceof Boolean) {
            type = ValueType.BOOLEAN;
        } else if (key.contains("_ticks") || key.contains("_tick") || key.endsWith("ticks")) {
            type = ValueType.LONG_TICKS;
        } else if (key.contains("cooldown") && currentValue instanceof Long) {
            type = ValueType.LONG_MS;
        } else if (currentValue instanceof Long) {
            type = ValueType.LONG_MS;
        } else if (currentValue instanceof Double) {
            type = ValueType.DOUBLE;
        } else if (currentValue instanceof Integer) {
            type = ValueType.INTEGER;
        } else if (currentValue instanceof String) {
            type = ValueType.STRING;
        } else if (currentValue instanceof List<?>) {
            type = ValueType.STRING_LIST;
        } else {
            type = ValueType.DOUBLE;
        }
        // Stored before closing the inventory so the close handler's delayed check sees the
        // pending edit and keeps the settings menu record.
        pendingEdits.put(player.getUniqueId(), new PendingEdit(path, currentValue, trimName, type));
        player.closeInventory();
        player.sendMessage("");
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        // Shows only the last path segment, e.g. "vex.cooldown" shows as the title-cased
        // "cooldown".
        player.sendMessage(ChatColor.YELLOW + "Editing: " + ChatColor.WHITE + GuiUtil.toTitleCase(path.substring(path.lastIndexOf('.') + 1)));
        player.sendMessage(ChatColor.GRAY + "Current value: " + ChatColor.AQUA + GuiUtil.formatValue(currentValue, key));
        player.sendMessage("");
        String hint = "";
        if (type == ValueType.LONG_TICKS || type == ValueType.LONG_MS) {
            hint = "(in seconds)";
        } else if (type == ValueType.STRING) {
            hint = "(text)";
        } else if (type == ValueType.STRING_LIST) {
            hint = "(comma-separated text)";
        }
        player.sendMessage(ChatColor.GREEN + "Type the new value in chat " + ChatColor.GRAY + hint);
        // For recipe ingredient or shape text, a clickable line suggests the held item's material
        // name, which SUGGEST_COMMAND places in the player's chat box for editing rather than
        // sending it.
        if (type == ValueType.STRING && (key.contains("ingredients") || key.contains("shape"))) {
            Material held = player.getInventory().getItemInMainHand().getType();
            if (held != Material.AIR) {
                TextComponent hintBtn = new TextComponent(ChatColor.AQUA + " 💡 [Click to copy held item name]");
                hintBtn.setClickEvent(new ClickEvent(
                        ClickEvent.Action.SUGGEST_COMMAND, held.name()));
                hintBtn.setHoverEvent(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        new Text(ChatColor.GRAY + "Puts " + ChatColor.YELLOW + held.name() + ChatColor.GRAY + " in your chat box.")));
                player.spigot().sendMessage(hintBtn);
            }
        }

        player.sendMessage(ChatColor.GRAY + "Type '" + ChatColor.RED + "cancel" + ChatColor.GRAY + "' to go back");
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        player.sendMessage("");
    }

    /**
     * Runs at LOWEST priority, before other chat listeners, and cancels the event so the typed
     * value is never broadcast; it can run off the main thread, so config writes and menu opens
     * are scheduled with runTask.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PendingEdit edit = pendingEdits.get(player.getUniqueId());
        if (edit == null) return;
        event.setCancelled(true);
        String input = event.getMessage().trim();
        // Removing the edit here means later chat lines are treated as normal chat again.
        if (input.equalsIgnoreCase("cancel")) {
            pendingEdits.remove(player.getUniqueId());
            Bukkit.getScheduler().runTask(plugin, () -> {
                openTrimSettings(player, edit.trimName);
            });
            player.sendMessage(ChatColor.YELLOW + "[PowerTrims] " + ChatColor.GRAY + "Input cancelled.");
            return;
        }
        try {
            final Object newValue;
            switch (edit.type) {
                case INTEGER: {
                    // Parsed as a double and rounded, so "2.6" stores 3 and "2" stores 2.
                    double val = Double.parseDouble(input);
                    newValue = (int) Math.round(val);
                    break;
                }
                case DOUBLE: {
                    double val = Double.parseDouble(input);
                    // Rounds to two decimals: 1.236 becomes 1.24.
                    val = Math.round(val * 100.0) / 100.0;
                    newValue = val;
                    break;
                }
                case LONG_TICKS: {
                    double seconds = Double.parseDouble(input);
                    // Seconds to ticks at 20 per second, truncated by the cast: 1.5 gives 30 and
                    // 0.04 gives 0.
                    newValue = (long) (seconds * 20.0);
                    break;
                }
                case LONG_MS: {
                    double seconds = Double.parseDouble(input);
                    // Seconds to milliseconds: 1.5 gives 1500.
                    newValue = (long) (seconds * 1000.0);
                    break;
                }
                case BOOLEAN: {
                    String lower = input.toLowerCase();
                    if (lower.equals("true") || lower.equals("yes") || lower.equals("on") || lower.equals("1")) {
                        newValue = Boolean.TRUE;
                    } else if (lower.equals("false") || lower.equals("no") || lower.equals("off") || lower.equals("0")) {
                        newValue = Boolean.FALSE;
                    } else {
                        // Unknown words reuse NumberFormatException so the catch below reports
                        // them and the edit stays pending for another try.
                        throw new NumberFormatException("Invalid boolean");
                    }
                    break;
                }
                case STRING: {
                    newValue = input;
                    break;
                }
                case STRING_LIST: {
                    // "empty" or "none" clears the list; otherwise "a, b" gives [a, b], and split
                    // drops trailing empty parts, so "a," gives [a].
                    if (input.equalsIgnoreCase("empty") || input.equalsIgnoreCase("none")) {
                        newValue = new ArrayList<String>();
                    } else {
                        String[] parts = input.split(",");
                        List<String> list = new ArrayList<>();
                        for (String part : parts) {
                            list.add(part.trim());
                        }
                        newValue = list;
                    }
                    break;
                }
                default:
                    newValue = Double.parseDouble(input);
                    break;
            }

            // The edit stays in pendingEdits until this main-thread task runs. The original is
            // remembered before the new value is set, and only the in-memory config changes;
            // nothing is saved until saveAndReload.
            Bukkit.getScheduler().runTask(plugin, () -> {
                rememberOriginalValue(player, edit.path, edit.value);
                plugin.getConfig().set(edit.path, newValue);
                player.sendMessage(ChatColor.GREEN + "[PowerTrims] "
                        + ChatColor.WHITE + "Value updated to "
                        + ChatColor.AQUA + GuiUtil.formatValue(newValue, edit.path.toLowerCase()));
                pendingEdits.remove(player.getUniqueId());
                openTrimSettings(player, edit.trimName);
            });

        } catch (NumberFormatException e) {
            // Any parse failure lands here, with the edit still pending so the next chat line is
            // tried again.
            player.sendMessage(ChatColor.RED + "[PowerTrims] Invalid number! Please enter a valid number.");
            player.sendMessage(ChatColor.GRAY + "Type 'cancel' to go back.");
        }
    }

    /**
     * Keeps only the first value seen per path: editing 5 to 8 and then to 10 leaves 5 recorded.
     */
    public final void rememberOriginalValue(Player player, String path, Object value) {
        Map<String, Object> changes = originalValues.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        if (!changes.containsKey(path)) {
            changes.put(path, value);
        }
    }

    /**
     * Writes the config to disk before reloading, then drops this player's originals, since the
     * saved values are now the baseline.
     */
    public final void saveAndReload(Player player) {
        plugin.saveConfig();
        originalValues.remove(player.getUniqueId());
        plugin.reloadPlugin();
    }

    /**
     * Sets only keys that have a default value: the enable flag and each leaf under the trim's
     * section. Keys with no default keep their current values. Nothing is saved here. The display
     * name and lore defaults under "trims.<trim>" make that default a section, and then the flag is
     * set enabled, as a missing flag reads.
     */
    public final void restoreDefaults(String trimName) {
        // Without a defaults source there is nothing to restore.
        if (plugin.getConfig().getDefaults() == null) return;
        Object defaultEnabled = plugin.getConfig().getDefaults().getBoolean("trims." + trimName.toLowerCase(), true);
        if (defaultEnabled != null) {
            plugin.getConfig().set("trims." + trimName.toLowerCase(), defaultEnabled);
        }
        ConfigurationSection defaultSection = plugin.getConfig().getDefaults()
                .getConfigurationSection(trimName.toLowerCase());
        if (defaultSection != null) {
            // getKeys(true) walks every nested key; sections are skipped so only leaf values are
            // set, each under its path relative to the trim's section.
            for (String key : defaultSection.getKeys(true)) {
                Object val = defaultSection.get(key);
                if (val instanceof ConfigurationSection) continue;
                plugin.getConfig().set(trimName.toLowerCase() + "." + key, val);
            }
        }
    }

    /**
     * Permission node for the GUI, read from config with a fixed fallback.
     */
    public final String getAdminPermission() {
        return plugin.getConfig().getString("config-gui.permission", "powertrims.admin");
    }

    /**
     * Marks an inventory as one of this plugin's menus; the event handlers look at menuId to tell
     * the main menu from settings menus.
     */
    public static final class MenuHolder implements InventoryHolder {
        final String menuId;
        Inventory inventory;
        public MenuHolder(String menuId) { this.menuId = menuId; }
        @NotNull
        @Override
        public Inventory getInventory() { return inventory; }
    }

    /**
     * Public factory so other menus can tag their inventories with their own id.
     */
    public static MenuHolder newHolder(String menuId) {
        return new MenuHolder(menuId);
    }

    /**
     * Upper-cases the first letter and lower-cases the rest: "wayfinder" becomes "Wayfinder"; null
     * or empty is returned as-is.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
    }
}
