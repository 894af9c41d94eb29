package divi.powerTrims.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import org.bukkit.entity.Player;

/**
 * The plugin's WorldGuard flag; abilities are allowed where it is not denied.
 */
public final class WorldGuardHook {

    /**
     * Null until registerFlag succeeds, and isAllowed treats null as allowed.
     */
    public static StateFlag flag;

    private WorldGuardHook() {}

    /**
     * Registers the flag; only at load, and only when WorldGuard is present.
     */
    public static void registerFlag() {
        // The default state is true, so regions that never set the flag allow abilities.
        StateFlag flag = new StateFlag("powertrims-abilities", true);
        WorldGuard.getInstance().getFlagRegistry().register(flag);
        // Assigned only after register returns. If registration throws, flag stays null and every
        // check passes.
        WorldGuardHook.flag = flag;
    }

    /**
     * True without a registered flag, else the region state at the player's location.
     */
    public static boolean isAllowed(Player player) {
        if (flag == null) return true;
        return WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
                .testState(BukkitAdapter.adapt(player.getLocation()), null, flag);
    }
}
