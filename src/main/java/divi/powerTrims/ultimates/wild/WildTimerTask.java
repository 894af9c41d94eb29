/*
 * Checks once a second whether a player's Wild form should end, and ends it with the fade message
 * when the player is offline, when the end time is gone, or when that time has passed.
 */
package divi.powerTrims.ultimates.wild;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class WildTimerTask extends BukkitRunnable {
    private Player caster;
    private UUID casterId;
    private WildAbilityListener listener;
    WildTimerTask(WildAbilityListener _listener, Player _caster, UUID _casterId) {
        caster = _caster;
        casterId = _casterId;
        listener = _listener;
    }

    public final void run() {
        if (!caster.isOnline() || !listener.config.formEndTimes.containsKey(casterId)) {
            listener.endWildForm(caster, true);
            cancel();
            return;
        }
        
        long endTime = listener.config.formEndTimes.getOrDefault(casterId, 0L);
        // The check is strictly later than the end time, so the form can last up to a second past
        // it.
        if (System.currentTimeMillis() > endTime) {
            // Time's up!
            listener.endWildForm(caster, true);
            cancel();
        }
    }
}
