package divi.powerTrims.actionbar;

import divi.powerTrims.PowerTrimss;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * ActionBarCoordinator is a shared, registerable utility to coordinate
 * the display of prioritized messages in the player's ActionBar.
 *
 * It either delegates to a coordinator service already registered by another
 * plugin, or registers itself as the coordinator for the server.
 *
 * Each plugin can register its own slot interests with specific slotId.
 *
 * The master coordinator refreshes every online player's ActionBar every 4 ticks.
 */
public class ActionBarCoordinator {

    private final Map<UUID, Map<String, ActionBarEntry>> activeSlots = new ConcurrentHashMap<>();
    private BukkitTask task;
    private final Object provider;
    private Method setSlotMethod;
    private Method clearSlotMethod;

    private ActionBarCoordinator(Object provider) {
        this.provider = provider;
        try {
            // The lookup needs this exact signature, with primitive int and long. If it is not
            // found, the field stays null and every setSlot call becomes a silent no-op.
            this.setSlotMethod = provider.getClass().getMethod("setSlot", Player.class, String.class, int.class, String.class, long.class);
        } catch (NoSuchMethodException e) {
            Bukkit.getLogger().warning("[PowerTrims] Could not find setSlot on coordinator: " + e.getMessage());
        }
        try {
            this.clearSlotMethod = provider.getClass().getMethod("clearSlot", Player.class, String.class);
        } catch (NoSuchMethodException e) {
            Bukkit.getLogger().warning("[PowerTrims] Could not find clearSlot on coordinator: " + e.getMessage());
        }
    }

    private ActionBarCoordinator(PowerTrimss plugin) {
        this.provider = null;
        // Only the master instance runs this timer. A period of 4 ticks is about 200 ms at the
        // normal 20 ticks per second.
        task = new BukkitRunnable() {
            @Override
            public final void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    refresh(p);
                }
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }

    /**
     * Gets the active coordinator instance.
     * If another service exposing a matching setSlot method is registered,
     * it returns a coordinator that delegates to it. Otherwise it returns the
     * already registered ActionBarCoordinator, or initializes itself as the
     * master and registers itself as the service.
     */
    public static ActionBarCoordinator getInstance(PowerTrimss plugin) {
        // 1. Check if any existing service provides setSlot with the right signature
        for (Class<?> serviceClass : Bukkit.getServicesManager().getKnownServices()) {
            // This class has a matching setSlot itself. Without this skip, the loop would find our
            // own registration and build a coordinator that delegates to itself.
            if (serviceClass == ActionBarCoordinator.class) continue;
            try {
                serviceClass.getMethod("setSlot", Player.class, String.class, int.class, String.class, long.class);
                RegisteredServiceProvider<?> reg = Bukkit.getServicesManager().getRegistration(serviceClass);
                if (reg != null) {
                    Object existingProvider = reg.getProvider();
                    if (existingProvider != null) {
                        plugin.getLogger().info("Coordinating action bar with " + reg.getPlugin().getName());
                        // A delegating instance keeps no local slots and starts no task. The other
                        // plugin's coordinator does the displaying.
                        return new ActionBarCoordinator(existingProvider);
                    }
                }
            } catch (NoSuchMethodException ignored) {}
        }

        // 2. Check for our own coordinator
        RegisteredServiceProvider<ActionBarCoordinator> registration = Bukkit.getServicesManager().getRegistration(ActionBarCoordinator.class);
        if (registration != null) {
            return registration.getProvider();
        }

        // 3. Nobody else has it, create one and serve it up!
        ActionBarCoordinator coordinator = new ActionBarCoordinator(plugin);
        // Registering the instance makes later calls, from this or other plugins, reach step 2 and
        // share this one instance.
        Bukkit.getServicesManager().register(ActionBarCoordinator.class, coordinator, plugin, ServicePriority.Normal);
        plugin.getLogger().info("Initialized as master action bar coordinator.");
        return coordinator;
    }

    /**
     * Register or update a message slot for a player.
     *
     * @param player The player to display the message to
     * @param slotId Unique identifier for this slot
     * @param priority Higher priority numbers show first (if multiple slots are active)
     * @param text The string to display
     * @param durationMillis How long the slot lasts (use Long.MAX_VALUE for indefinitely until cleared)
     */
    public void setSlot(Player player, String slotId, int priority, String text, long durationMillis) {
        // In delegate mode, null and blank handling is left to the provider. Reflection failures
        // are printed and otherwise ignored.
        if (provider != null) {
            if (setSlotMethod != null) {
                try {
                    setSlotMethod.invoke(provider, player, slotId, priority, text, durationMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // A null player or slotId is ignored rather than thrown on.
        if (player == null || slotId == null) return;
        // Blank text is treated as a request to clear the slot, so no empty segment is ever
        // stored.
        if (text == null || text.isBlank()) {
            clearSlot(player, slotId);
            return;
        }

        // Long.MAX_VALUE is special-cased because adding it to the current time would overflow to
        // a negative value. The slot would then expire on the very next refresh.
        long expiry = durationMillis == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + durationMillis;

        // Setting the same slotId again replaces the earlier text, priority and expiry.
        activeSlots.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>())
                .put(slotId, new ActionBarEntry(text, priority, expiry));
    }

    /**
     * Forcibly clear a message slot.
     */
    public void clearSlot(Player player, String slotId) {
        if (provider != null) {
            if (clearSlotMethod != null) {
                try {
                    clearSlotMethod.invoke(provider, player, slotId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (player == null || slotId == null) return;
        Map<String, ActionBarEntry> playerSlots = activeSlots.get(player.getUniqueId());
        if (playerSlots != null) {
            playerSlots.remove(slotId);
        }
    }

    /**
     * Updates the action bar string for a specific player.
     */
    final void refresh(Player player) {
        Map<String, ActionBarEntry> playerSlots = activeSlots.get(player.getUniqueId());
        // When a player has no slots, nothing is sent, and the client lets the last bar fade on
        // its own.
        if (playerSlots == null || playerSlots.isEmpty()) return;

        // Clean up expired slots
        playerSlots.entrySet().removeIf(entry -> {
            ActionBarEntry slot = entry.getValue();
            return System.currentTimeMillis() > slot.expiry;
        });

        if (playerSlots.isEmpty()) {
            // Dropping the emptied map keeps activeSlots from holding an entry for every player
            // who ever had a slot.
            activeSlots.remove(player.getUniqueId());
            return;
        }

        // Sort by priority, highest first
        String finalText = playerSlots.values().stream()
                .sorted(Comparator.comparingInt(ActionBarEntry::priority).reversed())
                .map(ActionBarEntry::text)
                .filter(t -> t != null && !t.isBlank())
                .reduce((t1, t2) -> t1 + "§8 | §r" + t2)
                .orElse("");

        // An all-blank result is not sent, so no empty action bar overwrites one from elsewhere.
        if (!finalText.isBlank()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(finalText));
        }
    }
}
