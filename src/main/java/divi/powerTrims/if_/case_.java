package divi.powerTrims.if_;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The trims a player wears, as TrimUtil.getSetType reads them: one pattern (pure), 3+1 (utility),
 * 2+2 (dual core) or none of these (invalid).
 */
public final class case_ {

    public enum if_ { PURE, UTILITY, DUAL_CORE, INVALID }

    public final TrimPattern if__3;
    public final TrimPattern do__2;
    public final int for__2;
    public final int int__2;
    public final if_ new__2;

    public case_(TrimPattern first, TrimPattern second, int firstCount, int secondCount, if_ kind) {
        this.if__3 = first;
        this.do__2 = second;
        this.for__2 = firstCount;
        this.int__2 = secondCount;
        this.new__2 = kind;
    }

    public boolean if__3() {
        return new__2 != if_.INVALID;
    }

    /**
     * True whenever there is a primary trim, so every valid set has its trim checked before a cast.
     */
    public boolean do__2() {
        return if__3 != null;
    }

    public boolean for__2() {
        return new__2 == if_.DUAL_CORE;
    }

    /**
     * A pure set casts with no food cost.
     */
    public boolean int__2() {
        return new__2 == if_.PURE;
    }

    public static case_ new__2() {
        return new case_(null, null, 0, 0, if_.INVALID);
    }

    public static case_ if__4(TrimPattern pattern) {
        return new case_(pattern, null, 4, 0, if_.PURE);
    }
}
