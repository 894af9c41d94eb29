package divi.powerTrims.api.events;

import divi.powerTrims.api.TrimSetInfo;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Called when a player's full armor set changes and a valid trim set is newly detected.
 *
 * <p>Not cancellable — use this for observation only.</p>
 */
public class TrimEquipEvent extends PlayerEvent {
    /**
     * Shared static handler list, required by Bukkit for this event type to be listened to.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    /** The set the player was wearing before, or {@code null} if they had no full set. */
    private final TrimSetInfo previousSet;

    /** The newly detected trim set. */
    private final TrimSetInfo newSet;

    /**
     * previousSet may be null when no full set was worn before; newSet is stored without a null
     * check.
     */
    public TrimEquipEvent(@NotNull Player player,
                          @Nullable TrimSetInfo previousSet,
                          @NotNull TrimSetInfo newSet) {
        super(player);
        this.previousSet = previousSet;
        this.newSet      = newSet;
    }

    /**
     * The trim set the player was previously wearing.
     * Returns {@code null} if the player previously had no full trimmed set.
     */
    @Nullable
    public TrimSetInfo getPreviousSet() { return previousSet; }

    /**
     * The newly equipped full trimmed set.
     */
    @NotNull
    public TrimSetInfo getNewSet() { return newSet; }

    /**
     * No Cancellable here, so listeners can only observe the change.
     */
    @Override public @NotNull HandlerList getHandlers() { return HANDLER_LIST; }
    public static @NotNull HandlerList getHandlerList() { return HANDLER_LIST; }
}
