package divi.powerTrims.core;

import divi.powerTrims.config.TrimConfig;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Trim mixing: whether mixed sets may cast, and the food each mixed kind needs.
 */
public final class MixingManager {

    private final TrimConfig settings;
    /**
     * These fields are set only by reload; missing keys give mixing off, 4 food for dual core and
     * 2 for utility.
     */
    public boolean enabled;
    public int utilityMinFood;
    public int dualCoreMinFood;

    public MixingManager(TrimConfig settings) {
        this.settings = settings;
        reload();
    }

    /**
     * Reads trim_mixing again; call it after the config object was replaced.
     */
    public void reload() {
        FileConfiguration config = settings.config;
        enabled = config.getBoolean("trim_mixing.enabled", false);
        dualCoreMinFood = config.getInt("trim_mixing.dual_core.min_food_to_cast", 4);
        utilityMinFood = config.getInt("trim_mixing.utility_mix.min_food_to_cast", 2);
    }

    public TrimSetType getSetType(Player player) {
        // Always allows dual sets, so a 2+2 split can come back valid.
        return TrimUtil.getSetType(player, true);
    }
}
