/*
 * Immutable description of one trim pattern: its display name, config switches, whether it has an
 * ultimate, and its cooldown in milliseconds.
 */
package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.NotNull;

public record TrimInfo(
        @NotNull TrimPattern pattern,
        @NotNull String displayName,
        boolean enabled,
        boolean abilityEnabled,
        boolean hasUltimate,
        long cooldownMs) {
}
