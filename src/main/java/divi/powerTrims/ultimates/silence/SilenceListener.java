package divi.powerTrims.ultimates.silence;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.core.TrimUtil;
import divi.powerTrims.worldguard.WorldGuardHook;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.scheduler.BukkitTask;

/**
 * The silence ultimate: Shift + hotbar slot 3 with the full upgraded silence set spreads sculk,
 * calls lightning and plays the ritual; when the ritual ends the ultimate is active for a time.
 */
public final class SilenceListener implements Listener {
    private final PowerTrimss plugin;
    private final SilenceUltData data;
    private final NamespacedKey upgradeKey;
    private final SculkEffects effects;
    /** The lightning task per player, cancelled when the transformation is ended early. */
    private final Map<UUID, BukkitTask> lightningTasks = new ConcurrentHashMap<>();

    public SilenceListener(PowerTrimss plugin, SilenceUltData data, NamespacedKey upgradeKey) {
        this.plugin = plugin;
        this.data = data;
        this.upgradeKey = upgradeKey;
        this.effects = new SculkEffects(plugin, this, data);
    }

    /**
     * Starts the transformation on slot 3 (index 2); wild takes slot 1 and coast slot 2.
     */
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        if (!player.isSneaking() || event.getNewSlot() != 2) return;
        // One transformation or active period at a time per player; a second press in either state
        // does nothing.
        if (data.transforming.contains(id) || data.active.containsKey(id)) return;
        if (!plugin.getConfigManager().isAbilityEnabled("silence")) return;
        if (!TrimUtil.hasFullSetWithKey(player, TrimPattern.SILENCE, upgradeKey)) return;
        // isAllowed is only reached when the WorldGuard plugin is loaded.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null && !WorldGuardHook.isAllowed(player)) {
            player.sendMessage(ChatColor.RED + "You cannot use abilities in this region!");
            return;
        }
        TrimUltimateActivateEvent activateEvent = new TrimUltimateActivateEvent(player, TrimPattern.SILENCE, "Silence");
        Bukkit.getPluginManager().callEvent(activateEvent);
        // A listener can cancel activation before any state changes.
        if (activateEvent.isCancelled()) return;

        // Cancelling the held event keeps the previously selected hotbar slot.
        event.setCancelled(true);
        data.transforming.add(id);
        // The map must exist before SpreadTask starts, since SpreadTask records and replaces
        // nothing without it.
        data.replacedBlocks.put(id, new HashMap<>());
        new SpreadTask(effects, id, player).runTaskTimer(plugin, 0L, 1L);
        // LightningTask hands over to SculkEffects.playRitual, which ends in onRitualEnd.
        lightningTasks.put(id, new LightningTask(effects, player, player.getWorld()).runTaskTimer(plugin, 0L, 1L));
    }

    /**
     * The ritual's end: the sculk is restored and the ultimate is active for durationSeconds. A
     * player already cleared by cleanup gets nothing.
     */
    public void onRitualEnd(Player player) {
        UUID id = player.getUniqueId();
        // remove returns false if cleanup already ran, which makes this a no-op for a quit or dead
        // player.
        if (!data.transforming.remove(id)) return;
        // Only the entry is dropped; the lightning task has already cancelled itself by the time
        // the ritual ends.
        lightningTasks.remove(id);
        // restoreBlocks empties replacedBlocks for every player, so others' sculk is put back here
        // too.
        effects.restoreBlocks();
        // durationSeconds is a long and multiplied by 20L; the default 30 gives 600 ticks.
        data.active.put(id, Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // If cleanup removed the entry first, the end message is not sent.
            if (data.active.remove(id) != null) {
                player.sendMessage(ChatColor.DARK_AQUA + "Your silence ultimate has ended.");
            }
        }, data.durationSeconds * 20L));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cleanup(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        cleanup(event.getEntity().getUniqueId());
    }

    /**
     * Ends the player's transformation or active state; the spread and the ritual stop on their
     * next tick once the player has left transforming. Safe to call for any player, and twice.
     */
    public void cleanup(UUID id) {
        data.transforming.remove(id);
        BukkitTask lightningTask = lightningTasks.remove(id);
        if (lightningTask != null) lightningTask.cancel();
        BukkitTask endTask = data.active.remove(id);
        if (endTask != null) endTask.cancel();
        // Only runs when this player still has recorded sculk, but restores every player's blocks.
        if (data.replacedBlocks.containsKey(id)) effects.restoreBlocks();
    }

    /**
     * Ends the ultimate for every player and restores all sculk.
     */
    public void cleanupAll() {
        // The ids are copied into one set because cleanup removes from both collections while it
        // loops.
        Set<UUID> ids = new HashSet<>(data.transforming);
        ids.addAll(data.active.keySet());
        ids.forEach(this::cleanup);
        // Also restores maps of players who are in neither transforming nor active.
        effects.restoreBlocks();
    }
}
