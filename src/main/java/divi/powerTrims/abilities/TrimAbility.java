/*
 * Base for trim abilities: each subclass gives its trim pattern, its ability name and how it loads
 * settings, and this class, as an event listener, decides when the ability fires. An offhand swap
 * press is routed to the registry's runAbility for the matching pattern. canCast is the gate
 * subclasses call to check config flags, the worn trims (through the mixing manager when it is
 * enabled, otherwise TrimUtil.hasFullSet), hunger, cooldown and WorldGuard region rules. onEnable
 * and onDisable do nothing unless overridden.
 */
package divi.powerTrims.abilities;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.core.Messages;
import divi.powerTrims.core.TrimSetType;
import divi.powerTrims.core.MixingManager;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.core.TrimUtil;
import divi.powerTrims.core.OffhandToggles;
import divi.powerTrims.core.AbilityRegistry;
import divi.powerTrims.core.CooldownManager;
import divi.powerTrims.worldguard.WorldGuardHook;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;

public abstract class TrimAbility implements Listener {

    protected final PowerTrimss plugin;
    protected final CooldownManager cooldowns;
    /**
     * Null when the constructor without a trust manager is used, so code that reads it relies on
     * the subclass having passed one.
     */
    protected final TrustManager trustManager;
    protected final TrimConfig settings;
    /**
     * Receives the pattern to run once a swap press matches this ability.
     */
    private AbilityRegistry activator;
	/**
	 * Per-player switch; while it is off for a player, the swap key activates nothing for them.
	 */
	private OffhandToggles toggles;

    protected TrimAbility(PowerTrimss plugin, CooldownManager cooldowns, TrustManager trustManager, TrimConfig settings, AbilityRegistry activator, OffhandToggles toggles) {
        this.plugin = plugin;
        this.cooldowns = cooldowns;
        this.trustManager = trustManager;
        this.settings = settings;
        this.activator = activator;
        this.toggles = toggles;
    }
    
    /**
     * Variant for abilities that have no trust manager.
     */
    protected TrimAbility(PowerTrimss plugin, CooldownManager cooldowns, TrimConfig settings, AbilityRegistry activator, OffhandToggles toggles) {
    	this(plugin, cooldowns, null, settings, activator, toggles);
    }

    public abstract TrimPattern trimPattern();
    public abstract String abilityName();
    public abstract void load(FileConfiguration config);
    public void onEnable() {}
    public void onDisable() {}

    protected final boolean canCast(Player p) {
        // Lower-cased so both config lookups use the same key however abilityName is capitalised.
        String abilityName = abilityName().toLowerCase();
        if (!settings.isTrimEnabled(abilityName) || !settings.isAbilityEnabled(abilityName)) return false;
        MixingManager mm = mixingManager();
        if (mm != null && mm.enabled) {
            TrimSetType result = mm.getSetType(p);
            if (!result.isValid()) return false;
            // A result without a primary trim skips the pattern and hunger checks and goes on to
            // the cooldown check.
            if (result.hasPrimary()) {
                // With mixing on, this ability must match the first trim of the result, or the
                // second one when the result reports true for isDualCore.
                boolean isCorrectTrim = trimPattern().equals(result.primary) || (result.isDualCore() && trimPattern().equals(result.secondary));
                if (!isCorrectTrim) return false;
                // For a utility mix only the primary trim may cast.
                if (result.kind == TrimSetType.Kind.UTILITY && !trimPattern().equals(result.primary)) return false;
                if (!hasEnoughFood(p, result, mm)) {
                    // The amount shown is read from the trim_mixing config keys, defaulting to 4
                    // for dual-core and 2 otherwise, while the check itself uses the manager's
                    // fields.
                    Messages.error(p, "Not enough hunger to cast! (Need " + (result.isDualCore() ? settings.config.getInt("trim_mixing.dual_core.min_food_to_cast", 4) : settings.config.getInt("trim_mixing.utility_mix.min_food_to_cast", 2)) + " food)");
                    return false;
                }
            }
        }
        else {
            // Without mixing, TrimUtil.hasFullSet must accept this ability's pattern for the
            // player.
            if (!TrimUtil.hasFullSet(p, trimPattern())) {
                return false;
            }
        }
        if (cooldowns.isOnCooldown(p, trimPattern())) {
            return false;
        }
        // The region check is made only when a plugin named WorldGuard is loaded, so the hook is
        // not called otherwise.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null && !WorldGuardHook.isAllowed(p)) {
            Messages.error(p, "You cannot use this ability in the current region.");
            return false;
        }
        return true;
    }

    /**
     * When isPure is true, food is not checked at all. Otherwise the player needs at least the
     * manager's threshold for the result's kind, so food equal to it passes.
     */
    private boolean hasEnoughFood(Player p, TrimSetType result, MixingManager mm) {
        if (result.isPure()) return true;
        // For example, with dualCoreMinFood 6 a dual-core player at food 6 may cast and one at
        // food 5 may not.
        int required = result.isDualCore() ? mm.dualCoreMinFood : mm.utilityMinFood;
        return p.getFoodLevel() >= required;
    }
    
    @EventHandler
    public void onOffhandPress(PlayerSwapHandItemsEvent event) {
        String abilityName = abilityName().toLowerCase();
        if (!settings.isTrimEnabled(abilityName) || !settings.isAbilityEnabled(abilityName)) return;
        if (!toggles.isEnabled(event.getPlayer().getUniqueId())) return;
        Player p = event.getPlayer();
        MixingManager mm = mixingManager();
        TrimSetType result;
        // Every registered ability gets this event; in dual-core mode sneaking fires the primary
        // trim and standing fires the secondary, and only the ability whose pattern matches
        // cancels the swap and runs it.
        if (mm != null && mm.enabled && (result = mm.getSetType(p)).isDualCore()) {
            if (p.isSneaking()) {
                if (trimPattern().equals(result.primary)) {
                    // Cancelling keeps the items from swapping hands when the press is used to
                    // cast.
                    event.setCancelled(true);
                    activator.runAbility(p, result.primary);
                }
            } else {
                if (trimPattern().equals(result.secondary)) {
                    event.setCancelled(true);
                    activator.runAbility(p, result.secondary);
                }
            }
            // Returning here keeps a dual-core press from also reaching the sneak-only path below.
            return;
        }
        // Outside dual-core mode only a sneaking press activates anything; a plain press swaps
        // hands as usual.
        if (p.isSneaking()) {
            TrimPattern primaryTrim;
            if(mm != null && mm.enabled) {
                primaryTrim = mm.getSetType(p).primary;
            } else {
                // Without mixing, the pattern is the one TrimUtil.getCommonPattern returns for the
                // player.
                primaryTrim = TrimUtil.getCommonPattern(p);
            }
            if (trimPattern().equals(primaryTrim)) {
                event.setCancelled(true);
                activator.runAbility(p, primaryTrim);
            }
        }
    }

    private MixingManager mixingManager() {
        if (this.plugin instanceof PowerTrimss) {
            return this.plugin.getMixingManager();
        }
        return null;
    }
}
