package divi.powerTrims.core;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The trims a player wears, as TrimUtil.getSetType reads them: one pattern (pure), 3+1 (utility),
 * 2+2 (dual core) or none of these (invalid).
 */
public final class TrimSetType {

    /**
     * INVALID also covers an empty or untrimmed slot, three or more different patterns, or any mix
     * when dual sets are not allowed.
     */
    public enum Kind { PURE, UTILITY, DUAL_CORE, INVALID }

    /**
     * secondary is null for pure and invalid sets.
     */
    public final TrimPattern primary;
    public final TrimPattern secondary;
    /**
     * Piece counts: pure 4 and 0, utility 3 and 1, dual core 2 and 2, invalid 0 and 0.
     */
    public final int primaryCount;
    public final int secondaryCount;
    public final Kind kind;

    public TrimSetType(TrimPattern first, TrimPattern second, int firstCount, int secondCount, Kind kind) {
        this.primary = first;
        this.secondary = second;
        this.primaryCount = firstCount;
        this.secondaryCount = secondCount;
        this.kind = kind;
    }

    public boolean isValid() {
        return kind != Kind.INVALID;
    }

    /**
     * True whenever there is a primary trim, so every valid set has its trim checked before a cast.
     */
    public boolean hasPrimary() {
        return primary != null;
    }

    public boolean isDualCore() {
        return kind == Kind.DUAL_CORE;
    }

    /**
     * A pure set casts with no food cost.
     */
    public boolean isPure() {
        return kind == Kind.PURE;
    }

    public static TrimSetType invalid() {
        return new TrimSetType(null, null, 0, 0, Kind.INVALID);
    }

    public static TrimSetType pure(TrimPattern pattern) {
        // The count is fixed at 4 rather than counted from the armor.
        return new TrimSetType(pattern, null, 4, 0, Kind.PURE);
    }
}
