/*
 * Releases per-player state held by several ability handlers when a player quits or is kicked.
 * Both events go to one cleanup method, which looks up each handler on the plugin and skips any
 * that returns null, so features that are not loaded do not make cleanup fail.
 */
package divi.powerTrims.core;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.abilities.EyeAbility;
import divi.powerTrims.ultimates.coast.CoastListener;
import divi.powerTrims.ultimates.silence.SilenceListener;
import divi.powerTrims.ultimates.wild.WildAbilityListener;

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

    @EventHandler
    public final void onQuit(PlayerQuitEvent event) {
        cleanup(event.getPlayer());
    }

    @EventHandler
    public final void onKick(PlayerKickEvent event) {
        cleanup(event.getPlayer());
    }

    private void cleanup(Player player) {
        UUID uniqueId = player.getUniqueId();
        // Only the wild handler receives the Player object; the other three are cleared by UUID
        // alone.
        WildAbilityListener wildUlt = plugin.getWildUlt();
        if (wildUlt != null) {
            wildUlt.endFormOrCleanup(player);
        }
        SilenceListener silenceUlt = plugin.getSilenceUlt();
        if (silenceUlt != null) {
            silenceUlt.cleanup(uniqueId);
        }
        CoastListener coastUlt = plugin.getCoastUlt();
        if (coastUlt != null) {
            coastUlt.clearForm(uniqueId);
        }
        EyeAbility eyeTrim = plugin.getEyeTrim();
        if (eyeTrim != null) {
            eyeTrim.clearPlayer(uniqueId);
        }
    }
}
