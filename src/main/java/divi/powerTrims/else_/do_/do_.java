package divi.powerTrims.else_.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.if_.TrimUtil;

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
public final class do_ implements Listener {
    private final PowerTrimss if__3;
    private final int_ do__2;
    private final NamespacedKey for__2;
    private final SculkEffects int__2;
    /** The lightning task per player, cancelled when the transformation is ended early. */
    private final Map<UUID, BukkitTask> new__2 = new ConcurrentHashMap<>();

    public do_(PowerTrimss plugin, int_ data, NamespacedKey upgradeKey) {
        this.if__3 = plugin;
        this.do__2 = data;
        this.for__2 = upgradeKey;
        this.int__2 = new SculkEffects(plugin, this, data);
    }

    /**
     * Starts the transformation on slot 3 (index 2); wild takes slot 1 and coast slot 2.
     */
    @EventHandler
    public void if__3(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        if (!player.isSneaking() || event.getNewSlot() != 2) return;
        if (do__2.super_.contains(id) || do__2.native_.containsKey(id)) return;
        if (!if__3.getConfigManager().isAbilityEnabled("silence")) return;
        if (!TrimUtil.hasFullSetWithKey(player, TrimPattern.SILENCE, for__2)) return;
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null && !divi.powerTrims.char_.for_.if__3(player)) {
            player.sendMessage(ChatColor.RED + "You cannot use abilities in this region!");
            return;
        }
        TrimUltimateActivateEvent activateEvent = new TrimUltimateActivateEvent(player, TrimPattern.SILENCE, "Silence");
        Bukkit.getPluginManager().callEvent(activateEvent);
        if (activateEvent.isCancelled()) return;

        event.setCancelled(true);
        do__2.super_.add(id);
        do__2.return_.put(id, new HashMap<>());
        new SpreadTask(int__2, id, player).runTaskTimer(if__3, 0L, 1L);
        // LightningTask hands over to SculkEffects.playRitual, which ends in if__4.
        new__2.put(id, new LightningTask(int__2, player, player.getWorld()).runTaskTimer(if__3, 0L, 1L));
    }

    /**
     * The ritual's end: the sculk is restored and the ultimate is active for if__3 seconds. A
     * player already cleared by if__7 gets nothing.
     */
    public void if__4(Player player) {
        UUID id = player.getUniqueId();
        if (!do__2.super_.remove(id)) return;
        new__2.remove(id);
        int__2.restoreBlocks();
        do__2.native_.put(id, Bukkit.getScheduler().runTaskLater(if__3, () -> {
            if (do__2.native_.remove(id) != null) {
                player.sendMessage(ChatColor.DARK_AQUA + "Your silence ultimate has ended.");
            }
        }, do__2.if__3 * 20L));
    }

    @EventHandler
    public void if__5(PlayerQuitEvent event) {
        if__7(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void if__6(PlayerDeathEvent event) {
        if__7(event.getEntity().getUniqueId());
    }

    /**
     * Ends the player's transformation or active state; the spread and the ritual stop on their
     * next tick once the player has left super_. Safe to call for any player, and twice.
     */
    public void if__7(UUID id) {
        do__2.super_.remove(id);
        BukkitTask task;
        if ((task = new__2.remove(id)) != null) task.cancel();
        if ((task = do__2.native_.remove(id)) != null) task.cancel();
        if (do__2.return_.containsKey(id)) int__2.restoreBlocks();
    }

    /**
     * Ends the ultimate for every player and restores all sculk.
     */
    public void if__8() {
        Set<UUID> ids = new HashSet<>(do__2.super_);
        ids.addAll(do__2.native_.keySet());
        ids.forEach(this::if__7);
        int__2.restoreBlocks();
    }
}
