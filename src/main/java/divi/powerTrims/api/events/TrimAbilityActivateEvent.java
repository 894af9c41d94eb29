package divi.powerTrims.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.NotNull;

/**
 * Called when a player activates their trim ability.
 * Cancellable — cancel it to prevent the ability from firing.
 */
public class TrimAbilityActivateEvent extends PlayerEvent implements Cancellable {
    /**
     * Bukkit finds listeners through this static list; getHandlers and getHandlerList must both
     * return it or registered listeners never see the event.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final TrimPattern trimPattern;
    private final String trimName;
    /**
     * Starts false, so the ability fires unless some listener cancels it.
     */
    private boolean cancelled;

    /**
     * Player, pattern and name are stored as given with no null check; the annotations only state
     * the contract.
     */
    public TrimAbilityActivateEvent(@NotNull Player player, @NotNull TrimPattern trimPattern, @NotNull String trimName) {
        super(player);
        this.trimPattern = trimPattern;
        this.trimName    = trimName;
    }

    /** The trim pattern whose ability is being activated. */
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
