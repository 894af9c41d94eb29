// Stand-in for the Bukkit API (written from the plug-in's calls): a player leaves the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerQuitEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * quitMessage is dropped here; Bukkit keeps it for getQuitMessage.
     */
    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
    }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
