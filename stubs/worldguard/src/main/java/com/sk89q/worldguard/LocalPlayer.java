// Stand-in for WorldGuard (written from the plug-in's calls): a player as regions see it; the plug-in
// only ever passes null (no member rules), so this type has no members.
package com.sk89q.worldguard;

public abstract class LocalPlayer {
}
