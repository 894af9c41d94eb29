// Stand-in for WorldGuard (written from the plug-in's calls): asks the regions at a location for flag states.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) { this.container = container; }

    /** True when the flags combine to ALLOW at the location (any DENY wins; no state at all is not ALLOW). */
    public boolean testState(Location location, LocalPlayer subject, StateFlag... flags) {
        int x = (int) Math.floor(location.getX()), z = (int) Math.floor(location.getZ());
        RegionContainer.Area here = null;
        for (RegionContainer.Area a : container.areas) if (a.contains(location.getWorldName(), x, z)) here = a;
        boolean allow = false;
        for (StateFlag flag : flags) {
            boolean registered = WorldGuard.getInstance().getFlagRegistry().get(flag.getName()) == flag;
            StateFlag.State s = here != null && registered ? here.state() : flag.getDefault();
            if (s == StateFlag.State.DENY) return false;
            if (s == StateFlag.State.ALLOW) allow = true;
        }
        return allow;
    }
}
