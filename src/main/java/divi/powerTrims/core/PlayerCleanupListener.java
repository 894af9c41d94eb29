package divi.powerTrims.core;

import divi.powerTrims.PowerTrimss;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerCleanupListener implements Listener {

    private final PowerTrimss plugin;

    public PlayerCleanupListener(PowerTrimss plugin) {
        this.plugin = plugin;
    }

    /**
     * Both quit and kick call cleanup, so each per-player cleanup call below may run twice for one
     * player and must tolerate that.
     */
    @EventHandler
    public final void onQuit(PlayerQuitEvent event) {
        cleanup(event.getPlayer());
    }

    @EventHandler
    public final void onKick(PlayerKickEvent event) {
        cleanup(event.getPlayer());
    }

    /**
     * Per-player state is cleared by UUID in each handler the plugin returns; a null handler is
     * skipped, so the method still runs when some handlers are absent.
     */
    private void cleanup(Player player) {
        UUID uniqueId = player.getUniqueId();
        divi.powerTrims.ultimates.wild.WildAbilityListener wildUlt;
        if ((wildUlt = plugin.getWildUlt()) != null) {
            wildUlt.endFormOrCleanup(player);
        }
        divi.powerTrims.ultimates.silence.SilenceListener silenceUlt;
        if ((silenceUlt = plugin.getSilenceUlt()) != null) {
            silenceUlt.cleanup(uniqueId);
        }
        divi.powerTrims.ultimates.coast.CoastListener coastUlt;
        if ((coastUlt = plugin.getCoastUlt()) != null) {
            coastUlt.clearForm(uniqueId);
        }
        divi.powerTrims.abilities.EyeAbility eyeTrim;
        if ((eyeTrim = plugin.getEyeTrim()) != null) {
            eyeTrim.clearPlayer(uniqueId);
        }
    }
}
