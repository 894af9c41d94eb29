/*
 * Reads the trim pattern of each armor piece a player wears and answers set questions about it:
 * whether all pieces share one pattern, whether every piece also carries a marker key, how many
 * pieces match a pattern, and how the patterns split into a TrimSetType. Every query goes through
 * getTrimPattern, which lets a fused pattern name stored on the item override the item's real
 * trim. Patterns are compared by identity with == throughout.
 */
package divi.powerTrims.core;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;

public final class TrimUtil {

    /**
     * Key under which a fused pattern name is stored as a string in an item's persistent data.
     */
    private static NamespacedKey FUSED_TRIM_KEY = new NamespacedKey("powertrims", "fused_trim");

    private static TrimPattern getTrimPattern(ItemStack stack) {
        // Empty or air slots yield null, which every caller treats as a slot that fails or does
        // not match.
        if (stack == null || stack.getType() == Material.AIR) {
            return null;
        }
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta == null) {
            return null;
        }
        // A fused trim stored on the item takes precedence over its actual armor trim
        String s;
        if (itemMeta.getPersistentDataContainer().has(FUSED_TRIM_KEY, PersistentDataType.STRING) && (s = itemMeta.getPersistentDataContainer().get(FUSED_TRIM_KEY, PersistentDataType.STRING)) != null) {
            // The stored name is lower-cased and looked up in the minecraft namespace; an unknown
            // name falls through to the item's actual trim instead of failing.
            NamespacedKey key = NamespacedKey.minecraft(s.toLowerCase());
            TrimPattern pattern = Registry.TRIM_PATTERN.get(key);
            if (pattern != null) {
                return pattern;
            }
        }
        ArmorTrim trim;
        if (itemMeta instanceof ArmorMeta && (trim = ((ArmorMeta) itemMeta).getTrim()) != null) {
            return trim.getPattern();
        }
        return null;
    }

    public static boolean hasFullSet(Player player, TrimPattern pattern) {
        for (ItemStack stack : player.getInventory().getArmorContents()) {

            // An empty slot gives null, so it fails unless pattern is itself null; with a null
            // pattern, a set of entirely untrimmed or empty slots returns true.
            if (getTrimPattern(stack) != pattern) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasFullSetWithKey(Player player, TrimPattern pattern, NamespacedKey key) {
        for (ItemStack stack : player.getInventory().getArmorContents()) {
            if (stack == null || stack.getType() == Material.AIR) {
                return false;
            }
            ItemMeta itemMeta = stack.getItemMeta();
            if (itemMeta == null) {
                return false;
            }
            // Each piece must carry the key as a byte value, and this is checked before the
            // pattern, so an unmarked piece fails even when its trim is correct.
            if (!itemMeta.getPersistentDataContainer().has(key, PersistentDataType.BYTE)) {
                return false;
            }
            if (getTrimPattern(stack) != pattern) {
                return false;
            }
        }
        return true;
    }

    public static TrimPattern getCommonPattern(Player player) {
        ItemStack[] armorContents = player.getInventory().getArmorContents();
        TrimPattern pattern = null;
        for (ItemStack stack : armorContents) {
            TrimPattern stackPattern = getTrimPattern(stack);
            // A slot without a pattern or a mismatch with the first pattern returns null at once,
            // so null means there is no common full set.
            if (stackPattern == null) {
                return null;
            }
            if (pattern == null) {
                pattern = stackPattern;
            } else if (pattern != stackPattern) {
                return null;
            }
        }
        return pattern;
    }

    /**
     * A slot without a pattern ends the check with invalid(); the map counts pieces per pattern,
     * e.g. three of one and one of another gives sizes 3 and 1.
     */
    public static TrimSetType getSetType(Player player, boolean allowDual) {
        ItemStack[] armorContents = player.getInventory().getArmorContents();
        Map<TrimPattern, Integer> map = new HashMap<>();
        for (ItemStack stack : armorContents) {
            TrimPattern pattern = getTrimPattern(stack);
            if (pattern == null) {
                return TrimSetType.invalid();
            }
            // Counts pieces per pattern; e.g. three slots of one pattern and one of another leave
            // the map at {A=3, B=1}.
            map.merge(pattern, 1, Integer::sum);
        }
        // A single distinct pattern is a pure set, whatever the value of allowDual.
        if (map.size() == 1) {
            return TrimSetType.pure(map.keySet().iterator().next());
        } else if (allowDual && map.size() <= 2) {
            TrimPattern first = null;
            TrimPattern second = null;
            int firstCount = 0;
            int secondCount = 0;
            // Walks the slots in armor order; the first pattern seen becomes first, so when counts
            // tie, the earlier slot's pattern stays primary.
            for (ItemStack stack : armorContents) {
                TrimPattern pattern = getTrimPattern(stack);
                if (pattern != null) {
                    if (first == null) {
                        first = pattern;
                        firstCount = map.get(first);
                    } else if (first != pattern && second == null) {
                        second = pattern;
                        secondCount = map.get(second);
                    }
                }
            }
            // Make the more frequent pattern the primary one
            if (secondCount > firstCount) {
                TrimPattern pattern = first;
                first = second;
                second = pattern;
                int count = firstCount;
                firstCount = secondCount;
                secondCount = count;
            }
            // The split must be exactly 3+1 or 2+2, assuming four armor slots; anything else falls
            // back to invalid().
            if (firstCount == 3) {
                // E.g. counts 1 and 3 are swapped above to 3 and 1, giving UTILITY with the
                // three-piece pattern as primary, whichever slot it sits in.
                return new TrimSetType(first, second, 3, 1, TrimSetType.Kind.UTILITY);
            } else if (firstCount == 2 && secondCount == 2) {
                // In a 2+2 split no swap happens, so the pattern seen first in armor order is the
                // primary one.
                return new TrimSetType(first, second, 2, 2, TrimSetType.Kind.DUAL_CORE);
            } else {
                return TrimSetType.invalid();
            }
        } else {
            // Reached with three or more distinct patterns, or with two patterns when allowDual is
            // false.
            return TrimSetType.invalid();
        }
    }

    /**
     * Counts matching slots by identity; a null pattern counts empty or untrimmed slots, and a
     * required value of zero or less always returns true.
     */
    public static boolean hasAtLeastCount(Player player, TrimPattern pattern, int required) {
        ItemStack[] armorContents = player.getInventory().getArmorContents();
        int count = 0;
        for (ItemStack stack : armorContents) {
            if (getTrimPattern(stack) == pattern) {
                count++;
            }
        }
        return count >= required;
    }
}
