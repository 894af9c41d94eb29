// Stand-in for WorldGuard (written from the plug-in's calls): the entry point to flags and regions.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
    private static WorldGuard instance = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final WorldGuardPlatform platform = new WorldGuardPlatform();

    private WorldGuard() { }

    public static WorldGuard getInstance() { return instance; }

    /** Stand-in only: a fresh instance with no flags and no regions (WorldGuardPlugin's constructor calls it). */
    public static void reset() { instance = new WorldGuard(); }

    public FlagRegistry getFlagRegistry() { return flagRegistry; }
    public WorldGuardPlatform getPlatform() { return platform; }
}
