/*
 * Maps trim patterns to actions and runs the one that matches a player's armor. activate picks a
 * pattern from the mixing manager's set type when that manager is present and enabled, or
 * otherwise from the single pattern shared by every armor slot. It then hands the pattern to
 * runAbility, which fires a cancellable TrimAbilityActivateEvent before calling the registered
 * consumer.
 */
package divi.powerTrims.core;

import divi.powerTrims.api.events.TrimAbilityActivateEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class AbilityRegistry {

    private final Map<TrimPattern, Consumer<Player>> abilities;
    /**
     * Public and never assigned here; while it is null, activate always takes the common-pattern
     * path.
     */
    public MixingManager mixingManager;

    public AbilityRegistry() {
        abilities = new HashMap<>();
    }

    public final void register(TrimPattern pattern, Consumer<Player> consumer) {
        // Registering the same pattern again replaces the earlier consumer.
        abilities.put(pattern, consumer);
    }

    /**
     * When trim mixing is enabled it decides entirely, and the common-pattern check is
     * skipped even if the fused result gives no pattern.
     */
    public final void activate(Player player) {
        TrimPattern pattern = null;
        if (mixingManager != null && mixingManager.enabled) {
            TrimSetType fusedResult = mixingManager.getSetType(player);
            if (fusedResult.isValid()) {
                // Only the primary pattern of a valid result is used; the secondary pattern is
                // ignored here.
                pattern = fusedResult.primary;
            }
        } else {
            pattern = TrimUtil.getCommonPattern(player);
        }
        if (pattern != null) {
            runAbility(player, pattern);
        } else {
            Messages.error(player, "You do not have a full set of trimmed armor.");
        }
    }

    public final void runAbility(Player player, TrimPattern pattern) {
        if (abilities.containsKey(pattern)) {

            String key = pattern.getKey().getKey();
            // Upper-cases only the first letter of the key, e.g. "silence" becomes "Silence".
            String displayName = key.substring(0, 1).toUpperCase() + key.substring(1);

            TrimAbilityActivateEvent event = new TrimAbilityActivateEvent(player, pattern, displayName);
            Bukkit.getPluginManager().callEvent(event);
            // If a listener cancels the event, the ability does not run and no error message is
            // sent.
            if (event.isCancelled()) {
                return;
            }
            abilities.get(pattern).accept(player);
        } else {
            Messages.error(player, "That trim does not have a registered ability.");
        }
    }
}
