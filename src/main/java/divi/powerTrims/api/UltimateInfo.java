/*
 * Immutable snapshot of a player's ultimate: its trim pattern, whether it is running now, and
 * whether it is available.
 */
package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.Nullable;

public record UltimateInfo(
        @Nullable TrimPattern trimPattern,
        boolean active,
        boolean available) {

    public static UltimateInfo none() {
        return new UltimateInfo(null, false, false);
    }
}
