package divi.powerTrims.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.NotNull;

/**
 * Called when a trim ability cooldown is about to be applied to a player.
 * Modify {@link #setCooldownMillis(long)} to change the effective cooldown.
 * Cancel to prevent the cooldown from starting.
 */
public class TrimCooldownStartEvent extends PlayerEvent implements Cancellable {
    /**
     * One list shared by every instance, returned by both the instance and the static accessor as
     * Bukkit expects.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final TrimPattern trimPattern;
    /**
     * Mutable so listeners can change the duration before the cooldown is applied; the constructor
     * takes any value, negatives included.
     */
    private long cooldownMillis;
    private boolean cancelled;

    public TrimCooldownStartEvent(@NotNull Player player, @NotNull TrimPattern trimPattern, long cooldownMillis) {
        super(player);
        this.trimPattern    = trimPattern;
        this.cooldownMillis = cooldownMillis;
    }

    public @NotNull TrimPattern getTrimPattern() { return trimPattern; }

    /** Cooldown duration in milliseconds. */
    public long getCooldownMillis()                       { return cooldownMillis; }
    /**
     * Only this setter rejects negatives; zero is accepted and gives an immediate end to the
     * cooldown.
     */
    public void setCooldownMillis(long cooldownMillis) {
        if (cooldownMillis < 0) throw new IllegalArgumentException("Cooldown cannot be negative");
        this.cooldownMillis = cooldownMillis;
    }

    @Override public boolean isCancelled()              { return cancelled; }
    /**
     * Cancelling stops the cooldown from starting but says nothing about whether the ability
     * itself fired.
     */
    @Override public void    setCancelled(boolean b)     { this.cancelled = b; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLER_LIST; }
    public static @NotNull HandlerList getHandlerList() { return HANDLER_LIST; }
}
