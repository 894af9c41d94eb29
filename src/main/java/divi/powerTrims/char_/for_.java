package divi.powerTrims.char_;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import org.bukkit.entity.Player;

/**
 * The plugin's WorldGuard flag; abilities are allowed where it is not denied.
 */
public final class for_ {

    public static StateFlag if__3;

    private for_() {}

    /**
     * Registers the flag; only at load, and only when WorldGuard is present.
     */
    public static void if__4() {
        StateFlag flag = new StateFlag("powertrims-abilities", true);
        WorldGuard.getInstance().getFlagRegistry().register(flag);
        if__3 = flag;
    }

    /**
     * True without a registered flag, else the region state at the player's location.
     */
    public static boolean if__3(Player player) {
        if (if__3 == null) return true;
        return WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
                .testState(BukkitAdapter.adapt(player.getLocation()), null, if__3);
    }
}
