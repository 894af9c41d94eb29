// Stand-in for the Bukkit API (written from the plug-in's calls): a lightning bolt (effect only: it does nothing).
package org.bukkit.entity;

import org.bukkit.Location;

public class LightningStrike extends Entity {
    public LightningStrike(Location location) { super(location); }
}
