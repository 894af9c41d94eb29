// Stand-in for WorldGuard (written from the plug-in's calls): a named region flag.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
    private final String name;

    protected Flag(String name) {
        if (!name.matches("[:A-Za-z0-9\\-]{1,40}"))
            throw new IllegalArgumentException("Flag name contains invalid characters: " + name);
        this.name = name;
    }

    public final String getName() { return name; }

    /** The value where no region sets the flag. */
    public abstract T getDefault();
}
