// Stand-in for WorldGuard (written from the plug-in's calls): an allow/deny flag.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    public enum State { ALLOW, DENY }

    private final boolean def;

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    /** ALLOW for a flag made with default true, else none (null). */
    @Override public State getDefault() { return def ? State.ALLOW : null; }
}
