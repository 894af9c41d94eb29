/*
 * Immutable snapshot of one trim's cooldown for one player, with helpers that turn remaining and
 * total milliseconds into a progress fraction and a rounded-up seconds count.
 */
package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.NotNull;

public record CooldownInfo(
        @NotNull TrimPattern trim,
        boolean onCooldown,
        long remainingMillis,
        long totalMillis) {

    public double getProgress() {
        if (!onCooldown || totalMillis <= 0)
            return 1.0;
        // For example, 3000 of 12000 ms remaining gives 0.75; a total of zero or less counts as
        // finished.
        return 1.0 - ((double) remainingMillis / totalMillis);
    }

    public int getRemainingSeconds() {
        if (!onCooldown)
            return 0;
        // Rounds up, so 1500 ms shows as 2 seconds.
        return (int) Math.ceil(remainingMillis / 1000.0);
    }

    public static CooldownInfo none(@NotNull TrimPattern trim) {
        return new CooldownInfo(trim, false, 0, 0);
    }
}
