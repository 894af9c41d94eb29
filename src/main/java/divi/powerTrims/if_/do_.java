package divi.powerTrims.if_;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The riptide spin of the coast dash.
 */
public final class do_ {

    private do_() {}

    public static void if__3(Plugin plugin, Player player, int ticks) {
        player.setRiptiding(true);
        Bukkit.getScheduler().runTaskLater(plugin, () -> player.setRiptiding(false), ticks);
    }
}
