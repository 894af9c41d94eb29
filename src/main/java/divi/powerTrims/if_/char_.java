package divi.powerTrims.if_;

import divi.powerTrims.byte_.TrimConfig;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Trim mixing: whether mixed sets may cast, and the food each mixed kind needs.
 */
public final class char_ {

    private final TrimConfig if__3;
    public boolean do__2;
    public int for__2;
    public int int__2;

    public char_(TrimConfig settings) {
        this.if__3 = settings;
        if__3();
    }

    /**
     * Reads trim_mixing again; call it after the config object was replaced.
     */
    public void if__3() {
        FileConfiguration config = if__3.config;
        do__2 = config.getBoolean("trim_mixing.enabled", false);
        int__2 = config.getInt("trim_mixing.dual_core.min_food_to_cast", 4);
        for__2 = config.getInt("trim_mixing.utility_mix.min_food_to_cast", 2);
    }

    public case_ if__4(Player player) {
        return TrimUtil.getSetType(player, true);
    }
}
