// Stand-in for the Bukkit API (written from the plug-in's calls): the server is about to kick a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel;
    private final String leaveMessage;

    /**
     * kickReason is ignored here, while Bukkit keeps it for getReason.
     */
    public PlayerKickEvent(Player player, String kickReason, String leaveMessage) {
        super(player);
        this.leaveMessage = leaveMessage;
    }

    public String getLeaveMessage() { return leaveMessage; }

    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
