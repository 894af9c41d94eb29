// Stand-in for the Bukkit API (written from the plug-in's calls): the vanilla armour-trim patterns.
package org.bukkit.inventory.meta.trim;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * This stub uses a final class with fixed constants. In Bukkit, TrimPattern is an interface whose
 * constants come from the server's registry, and it has no values method.
 */
public final class TrimPattern implements Keyed {
    private static final List<TrimPattern> ALL = new ArrayList<>();

    public static final TrimPattern SENTRY = of("sentry"), DUNE = of("dune"), COAST = of("coast"),
            WILD = of("wild"), WARD = of("ward"), EYE = of("eye"), VEX = of("vex"), TIDE = of("tide"),
            SNOUT = of("snout"), RIB = of("rib"), SPIRE = of("spire"), WAYFINDER = of("wayfinder"),
            SHAPER = of("shaper"), SILENCE = of("silence"), RAISER = of("raiser"), HOST = of("host"),
            FLOW = of("flow"), BOLT = of("bolt");

    private final NamespacedKey key;

    private TrimPattern(NamespacedKey key) { this.key = key; }

    private static TrimPattern of(String name) {
        TrimPattern p = new TrimPattern(NamespacedKey.minecraft(name));
        ALL.add(p);
        return p;
    }

    /** Every pattern, in declaration order (fills Registry.TRIM_PATTERN). */
    public static List<TrimPattern> values() { return List.copyOf(ALL); }

    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return key.toString(); }
}
