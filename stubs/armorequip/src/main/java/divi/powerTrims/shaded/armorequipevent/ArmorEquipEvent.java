// Stand-in for the shaded armour-equip library (a small working replacement, shaded into the plug-in jar):
// fired when a player's armour is about to change by an inventory click; cancelling it cancels the click,
// so the change does not happen. Started with ArmorEquipEvent.registerListener(plugin) in onEnable.
package divi.powerTrims.shaded.armorequipevent;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ArmorEquipEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private boolean cancelled;

    public ArmorEquipEvent(Player player) {
        super(player);
    }

    /** Registers the listener that watches inventory clicks for armour changes. */
    public static void registerListener(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(new ArmorListener(), plugin);
    }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
