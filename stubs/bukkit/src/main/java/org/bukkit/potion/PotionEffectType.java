// Stand-in for the Bukkit API (written from the plug-in's calls): the kinds of potion effect.
package org.bukkit.potion;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class PotionEffectType implements Keyed {
    /**
     * Only these types exist here; Bukkit has many more.
     */
    public static final PotionEffectType CONDUIT_POWER = of("CONDUIT_POWER"), DARKNESS = of("DARKNESS"),
            DOLPHINS_GRACE = of("DOLPHINS_GRACE"), JUMP_BOOST = of("JUMP_BOOST"), SLOWNESS = of("SLOWNESS"),
            WATER_BREATHING = of("WATER_BREATHING"), WEAKNESS = of("WEAKNESS"), WITHER = of("WITHER"),
            STRENGTH = of("STRENGTH"), SPEED = of("SPEED"), BLINDNESS = of("BLINDNESS"), INVISIBILITY = of("INVISIBILITY");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    private static PotionEffectType of(String name) { return new PotionEffectType(name); }

    public String getName() { return name; }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)); }
    @Override public String toString() { return name; }
}
