package divi.powerTrims.core;

import divi.powerTrims.api.events.TrimCooldownStartEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Cooldowns per player and trim, kept as the time in milliseconds at which each one ends.
 */
public final class CooldownManager {

    public final TrimRegistry registry;
    /**
     * Per-player maps are made on first use and never removed, even when empty; an expired entry
     * goes only when it is read or reset.
     */
    private final Map<UUID, Map<TrimPattern, Long>> cooldownEnds = new HashMap<>();

    public CooldownManager(TrimRegistry registry) {
        this.registry = registry;
    }

    /**
     * A positive time fires TrimCooldownStartEvent first, whose listeners may change the time or
     * cancel; a time of 0 (from the caller or a listener) clears the cooldown.
     */
    public void setCooldown(Player player, TrimPattern pattern, long ms) {
        if (ms > 0) {
            TrimCooldownStartEvent event = new TrimCooldownStartEvent(player, pattern, ms);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            ms = event.getCooldownMillis();
        }
        // Also reached with a zero or negative time from the caller, which fires no event, and
        // with a listener's time of zero or less.
        if (ms <= 0) {
            Map<TrimPattern, Long> ends = cooldownEnds.get(player.getUniqueId());
            if (ends != null) ends.remove(pattern);
            return;
        }
        // The end is absolute: 5000 ms set at time 1000 ends at 6000, and a second call replaces
        // the earlier end.
        cooldownEnds.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>()).put(pattern, System.currentTimeMillis() + ms);
    }

    public boolean isOnCooldown(Player player, TrimPattern pattern) {
        return getRemainingMs(player, pattern) > 0;
    }

    /**
     * Remaining milliseconds, 0 when there is no cooldown.
     */
    public long getRemainingMs(Player player, TrimPattern pattern) {
        Map<TrimPattern, Long> ends = cooldownEnds.get(player.getUniqueId());
        Long end = ends == null ? null : ends.get(pattern);
        if (end == null) return 0;
        long remaining = end - System.currentTimeMillis();
        // Expired entries are dropped on this read, so isOnCooldown also prunes them.
        if (remaining <= 0) {
            ends.remove(pattern);
            return 0;
        }
        return remaining;
    }
}
