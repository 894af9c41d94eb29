/*
 * Sets the player riptiding, then schedules a task that turns it off after the given number of
 * ticks.
 */
package divi.powerTrims.core;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The riptide spin of the coast dash.
 */
public final class RiptideUtil {

    private RiptideUtil() {}

    public static void spin(Plugin plugin, Player player, int ticks) {
        player.setRiptiding(true);
        Bukkit.getScheduler().runTaskLater(plugin, () -> player.setRiptiding(false), ticks);
    }
}
