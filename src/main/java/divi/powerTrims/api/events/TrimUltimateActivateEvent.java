package divi.powerTrims.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.NotNull;

/**
 * Called when a player activates their trim ultimate ability.
 * Cancellable — cancel it to prevent the ultimate from firing.
 */
public class TrimUltimateActivateEvent extends PlayerEvent implements Cancellable {
    /**
     * Separate list from the plain ability event, so listeners for one never receive the other.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final TrimPattern trimPattern;
    private final String trimName;
    /**
     * Defaults to false; the ultimate runs unless a listener sets this.
     */
    private boolean cancelled;

    /**
     * Fields are final, so only the cancelled flag can change after construction.
     */
    public TrimUltimateActivateEvent(@NotNull Player player, @NotNull TrimPattern trimPattern, @NotNull String trimName) {
        super(player);
        this.trimPattern = trimPattern;
        this.trimName    = trimName;
    }

    /** The trim pattern whose ultimate ability is being activated. */
    @NotNull public TrimPattern getTrimPattern() { return trimPattern; }

    /** Name of the trim. */
    @NotNull public String getTrimName() { return trimName; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean b) { this.cancelled = b; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLER_LIST; }
    public static @NotNull HandlerList getHandlerList() { return HANDLER_LIST; }
}
