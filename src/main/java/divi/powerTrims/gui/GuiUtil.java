package divi.powerTrims.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Shared utility methods used by the GUI menus.
 */
public final class GuiUtil {

    /**
     * Creates a decorative blank glass pane used as filler in the menus.
     */
    public static ItemStack blankPane() {
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();

        if (meta != null) {
            // A single space rather than an empty name keeps the pane's tooltip blank.
            meta.setDisplayName(" ");
            pane.setItemMeta(meta);
        }

        return pane;
    }

    /**
     * Creates a GUI item with the given material, display name, and optional lore.
     */
    public static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(name);

            // With no lore arguments the lore is left untouched rather than set to an empty list.
            if (lore.length > 0)
                meta.setLore(Arrays.asList(lore));

            // Hide attribute and enchantment tooltips
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Creates a GUI item from a name and a pre-built lore list.
     */
    public static ItemStack createItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(name);
            // The list is passed as given; an empty list produces no lore lines.
            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Returns a {@link Material} icon representing the type of the config value.
     *
     * <ul>
     *   <li>Boolean &rarr; Lever</li>
     *   <li>Integer &rarr; Repeater</li>
     *   <li>Double &rarr; Comparator</li>
     *   <li>Long &rarr; Clock</li>
     *   <li>String &rarr; Name Tag</li>
     *   <li>Other &rarr; Paper</li>
     * </ul>
     */
    public static Material iconForValue(Object value) {
        // Checks run in this order; a value matching none of them, null included, falls back to
        // paper.
        if (value instanceof Boolean) return Material.LEVER;
        if (value instanceof Integer) return Material.REPEATER;
        if (value instanceof Double) return Material.COMPARATOR;
        if (value instanceof Long) return Material.CLOCK;
        if (value instanceof String) return Material.NAME_TAG;
        return Material.PAPER;
    }

    /**
     * Converts an underscore/dash-separated string to Title Case.
     * Example: {@code cindery_sweep} becomes "Cindery Sweep".
     */
    public static String toTitleCase(String input) {
        // Dashes and underscores both become spaces, so "a-b_c" gives "A B C".
        String spaced = input.replace("_", " ").replace("-", " ");
        StringBuilder sb = new StringBuilder();

        for (String word : spaced.split(" ")) {
            // Repeated separators give empty words, which are skipped so no double spaces appear.
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                  .append(word.substring(1).toLowerCase())
                  .append(" ");
            }
        }

        // Trim drops the trailing space added after the last word; an empty input returns "".
        return sb.toString().trim();
    }

    /**
     * Capitalizes the first letter of a string and lowercases the rest.
     */
    public static String capitalize(String input) {
        // Null and empty are returned unchanged; "sILENCE" becomes "Silence".
        if (input == null || input.isEmpty()) return input;
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }

    /**
     * Formats a config value for display in the GUI lore.
     * Booleans become green Enabled / red Disabled.
     * Longs and Integers whose path mentions ticks are shown in seconds with raw tick count;
     * Integers with "duration" or "interval" in the path are treated as ticks too,
     * other Longs are treated as milliseconds.
     * Doubles are shown to two decimal places.
     * Lists show "None / Empty" or their joined values.
     */
    public static String formatValue(Object value, String path) {
        if (value == null) return ChatColor.GRAY + "null";

        if (value instanceof Boolean) {
            return (boolean) value
                    ? ChatColor.GREEN + "Enabled"
                    : ChatColor.RED + "Disabled";
        }

        if (value instanceof Long) {
            long ticks = (long) value;
            // The path must not be null for longs or integers, since it is lowercased here.
            String lp = path.toLowerCase();

            // 40 ticks gives "2.0s (40 ticks)" at 20 ticks per second.
            if (lp.contains("_ticks") || lp.contains("_tick") || lp.endsWith("ticks")) {
                return ChatColor.AQUA + String.format("%.1fs", ticks / 20.0)
                        + ChatColor.GRAY + " (" + ticks + " ticks)";
            }

            // Any other long is read as milliseconds: 1500 gives "1.5s".
            return ChatColor.AQUA + String.format("%.1fs", ticks / 1000.0);
        }

        if (value instanceof Integer) {
            int n = (int) value;
            String lp = path.toLowerCase();

            // Integers also count as ticks when the path mentions duration or interval; longs do
            // not.
            if (lp.contains("_ticks") || lp.contains("_tick") || lp.endsWith("ticks")
                    || lp.contains("duration") || lp.contains("interval")) {
                return ChatColor.AQUA + String.format("%.1fs", n / 20.0)
                        + ChatColor.GRAY + " (" + n + " ticks)";
            }

            return ChatColor.GREEN + String.valueOf(n);
        }

        if (value instanceof Double) {
            // 0.125 shows as "0.13" under the default locale's rounding.
            return ChatColor.YELLOW + String.format("%.2f", (double) value);
        }

        if (value instanceof List<?> list) {
            if (list.isEmpty()) return ChatColor.GRAY + "None / Empty";

            // Items are joined with a gray comma so each value keeps its white colour.
            return ChatColor.WHITE
                    + String.join(ChatColor.GRAY + ", " + ChatColor.WHITE,
                                  list.stream().map(String::valueOf).toList());
        }

        return ChatColor.WHITE + String.valueOf(value);
    }

    /**
     * Returns a formatted lore list describing the current and default value
     * for a config path, plus controls relevant to the value type.
     */
    public static List<String> describeSetting(String path, Object current, Object def) {
        List<String> lore = new ArrayList<>();

        lore.add("");
        lore.add(ChatColor.GRAY + "Current: " + formatValue(current, path));
        lore.add(ChatColor.DARK_GRAY + "Default: " + formatValue(def, path));
        lore.add("");

        // Hints follow the current value's type, not the default's.
        if (current instanceof Boolean) {
            lore.add(ChatColor.YELLOW + "Click" + ChatColor.GRAY + " to toggle");
        } else if (current instanceof Number) {
            lore.add(ChatColor.GREEN   + "Left-Click" + ChatColor.GRAY  + " to increase");
            lore.add(ChatColor.RED     + "Right-Click"+ ChatColor.GRAY  + " to decrease");
            lore.add(ChatColor.GOLD    + "Shift-Click"+ ChatColor.GRAY  + " for larger changes");
            lore.add(ChatColor.LIGHT_PURPLE + "Drop (Q)" + ChatColor.GRAY + " to type a value");
        } else {
            lore.add(ChatColor.LIGHT_PURPLE + "Drop (Q)" + ChatColor.GRAY + " to type a new value in chat");
        }

        lore.add(ChatColor.AQUA + "Middle-Click" + ChatColor.GRAY + " to reset to default");
        lore.add("");
        lore.add(ChatColor.DARK_GRAY + "Path: " + path);
        return lore;
    }

    /** Returns the smithing-template {@link Material} closest to the given trim pattern name. */
    public static Material trimMaterial(String name) {
        // The lowercase match makes names case-insensitive; silence maps to a shrieker block, and
        // unknown names to an armor stand, never null.
        return switch (name.toLowerCase()) {
            case "silence"   -> Material.SCULK_SHRIEKER;
            case "vex"       -> Material.VEX_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "ward"      -> Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "wild"      -> Material.WILD_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "coast"     -> Material.COAST_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "dune"      -> Material.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "eye"       -> Material.EYE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "host"      -> Material.HOST_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "raiser"    -> Material.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "rib"       -> Material.RIB_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "snout"     -> Material.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "spire"     -> Material.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "tide"      -> Material.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "wayfinder" -> Material.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "flow"      -> Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "bolt"      -> Material.BOLT_ARMOR_TRIM_SMITHING_TEMPLATE;
            case "sentry"    -> Material.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE;
            default          -> Material.ARMOR_STAND;
        };
    }

    /** Returns a representative {@link ChatColor} for the given trim pattern name. */
    public static ChatColor trimColor(String name) {
        // Unknown names fall back to white; several patterns share a colour.
        return switch (name.toLowerCase()) {
            case "sentry"    -> ChatColor.DARK_GREEN;
            case "vex"       -> ChatColor.GRAY;
            case "ward"      -> ChatColor.DARK_GREEN;
            case "wild"      -> ChatColor.GREEN;
            case "coast"     -> ChatColor.BLUE;
            case "dune"      -> ChatColor.GOLD;
            case "eye"       -> ChatColor.DARK_PURPLE;
            case "host"      -> ChatColor.DARK_RED;
            case "raiser"    -> ChatColor.LIGHT_PURPLE;
            case "rib"       -> ChatColor.WHITE;
            case "snout"     -> ChatColor.YELLOW;
            case "spire"     -> ChatColor.AQUA;
            case "tide"      -> ChatColor.DARK_BLUE;
            case "wayfinder" -> ChatColor.RED;
            case "flow"      -> ChatColor.DARK_AQUA;
            case "bolt"      -> ChatColor.YELLOW;
            case "silence"   -> ChatColor.DARK_AQUA;
            default          -> ChatColor.WHITE;
        };
    }
}
