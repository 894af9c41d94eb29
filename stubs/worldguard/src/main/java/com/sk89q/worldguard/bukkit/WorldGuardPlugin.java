// Stand-in for WorldGuard (written from the plug-in's calls): the plug-in object whose presence tells
// PowerTrims that WorldGuard is there.
//
// How the console host uses it (started with --worldguard): it creates it through the no-argument
// constructor (which gives WorldGuard.getInstance() a fresh state: no flags, no regions), gives it a
// description named "WorldGuard" the way it sets up a plug-in read from plugin.yml, and registers and
// enables it before it loads PowerTrims, so that getPluginManager().getPlugin("WorldGuard") finds it in PowerTrims'
// onLoad (which registers the flag) and isPluginEnabled("WorldGuard") is true. Regions come from the
// RegionContainer helpers (see RegionContainer): the `region` verb calls deny/allow there.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.WorldGuard;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    public WorldGuardPlugin() {
        WorldGuard.reset();
    }
}
