/*
 * Immutable result describing how a player's armor trims combine: up to two patterns, a piece
 * count for each, and a mix state. The boolean helpers only test the mix state. The factories
 * build the empty invalid case and a four-piece single-pattern case.
 */
package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record TrimSetInfo(
        @Nullable TrimPattern primaryTrim,
        @Nullable TrimPattern secondaryTrim,
        int primaryCount,
        int secondaryCount,
        @NotNull MixState mixState) {

    public enum MixState { PURE, UTILITY, DUAL_CORE, INVALID }

    public boolean isValid() { return mixState != MixState.INVALID; }
    
    /**
     * Both UTILITY and DUAL_CORE count as mixed, while PURE and INVALID do not.
     */
    public boolean isMixed() { return mixState == MixState.UTILITY || mixState == MixState.DUAL_CORE; }
    
    public boolean isPure() { return mixState == MixState.PURE; }
    
    public boolean isDualCore() { return mixState == MixState.DUAL_CORE; }
    
    public boolean isUtility() { return mixState == MixState.UTILITY; }

    public static TrimSetInfo none() {
        return new TrimSetInfo(null, null, 0, 0, MixState.INVALID);
    }

    public static TrimSetInfo pure(@NotNull TrimPattern trim) {
        // Represents four pieces of one pattern, with no secondary pattern and a secondary count
        // of zero.
        return new TrimSetInfo(trim, null, 4, 0, MixState.PURE);
    }
}
