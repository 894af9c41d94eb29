// Stand-in for WorldGuard (written from the plug-in's calls): the flags plug-ins registered, by name.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new LinkedHashMap<>();

    public void register(Flag<?> flag) {
        String name = flag.getName().toLowerCase(Locale.ROOT);
        if (flags.containsKey(name)) throw new IllegalStateException("A flag already exists by the name " + flag.getName());
        flags.put(name, flag);
    }

    /** The flag with that name (any case), or null. */
    public Flag<?> get(String name) { return flags.get(name.toLowerCase(Locale.ROOT)); }
}
