package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.byte_;
import divi.powerTrims.if_.case_;
import divi.powerTrims.if_.char_;
import divi.powerTrims.if_.else_;
import divi.powerTrims.if_.TrimUtil;
import divi.powerTrims.if_.goto_;
import divi.powerTrims.if_.AbilityRegistry;
import divi.powerTrims.if_.long_;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;

public abstract class TrimAbility implements Listener {

    protected final PowerTrimss plugin;
    protected final long_ cooldowns;
    protected final else_ teams;
    protected final divi.powerTrims.byte_.TrimConfig settings;
    private AbilityRegistry activator;
	private goto_ toggles;

    protected TrimAbility(PowerTrimss plugin, long_ cooldowns, else_ teams, divi.powerTrims.byte_.TrimConfig settings, AbilityRegistry activator, goto_ toggles) {
        this.plugin = plugin;
        this.cooldowns = cooldowns;
        this.teams = teams;
        this.settings = settings;
        this.activator = activator;
        this.toggles = toggles;
    }
    
    /**
     * Variant for abilities that have no team manager.
     */
    protected TrimAbility(PowerTrimss plugin, long_ cooldowns, divi.powerTrims.byte_.TrimConfig settings, AbilityRegistry activator, goto_ toggles) {
    	this(plugin, cooldowns, null, settings, activator, toggles);
    }

    public abstract TrimPattern trimPattern();
    public abstract String abilityName();
    public abstract void load(FileConfiguration config);
    public void onEnable() {}
    public void onDisable() {}

    /**
     * Shared gate for every trim ability: it must be enabled in settings, fit the player's trim
     * setup, be off cooldown and, when WorldGuard is present, be allowed in the region. Checks run
     * in this order, so a refused cast never reaches the cooldown or region messages.
     */
    protected final boolean canCast(Player p) {
        String abilityName = abilityName().toLowerCase();
        if (!settings.isTrimEnabled(abilityName) || !settings.isAbilityEnabled(abilityName)) return false;
        char_ mm = mixingManager();
        if (mm != null && mm.do__2) {
            case_ result = mm.if__4(p);
            if (!result.if__3()) return false;
            if (result.do__2()) {
                // With mixing on, this ability must match the first trim of the result, or the
                // second one when the result reports true for for__2.
                boolean isCorrectTrim = trimPattern().equals(result.if__3) || (result.for__2() && trimPattern().equals(result.do__2));
                if (!isCorrectTrim) return false;
                // A UTILITY mix only lets the first trim cast, even if the second one matches.
                if (result.new__2 == case_.if_.UTILITY && !trimPattern().equals(result.if__3)) return false;
                if (!hasEnoughFood(p, result, mm)) {
                    // The number shown is read again from the config, with 4 and 2 as fallbacks,
                    // while the check itself uses the manager's fields; the two only agree when
                    // those fields came from the same keys.
                    byte_.do__2(p, "Not enough hunger to cast! (Need " + (result.for__2() ? settings.config.getInt("trim_mixing.dual_core.min_food_to_cast", 4) : settings.config.getInt("trim_mixing.utility_mix.min_food_to_cast", 2)) + " food)");
                    return false;
                }
            }
        }
        else {
            if (!TrimUtil.hasFullSet(p, trimPattern())) {
                return false;
            }
        }
        if (cooldowns.if__6(p, trimPattern())) {
            return false;
        }
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null && !divi.powerTrims.char_.for_.if__3(p)) {
            byte_.do__2(p, "You cannot use this ability in the current region.");
            return false;
        }
        return true;
    }

    /**
     * When int__2 is true, food is not checked at all. Otherwise the player needs at least the
     * manager's threshold for the result's kind, so food equal to it passes.
     */
    private boolean hasEnoughFood(Player p, case_ result, char_ mm) {
        if (result.int__2()) return true;
        int required = result.for__2() ? mm.int__2 : mm.for__2;
        return p.getFoodLevel() >= required;
    }
    
    @EventHandler
    public void onOffhandPress(PlayerSwapHandItemsEvent event) {
        String abilityName = abilityName().toLowerCase();
        if (!settings.isTrimEnabled(abilityName) || !settings.isAbilityEnabled(abilityName)) return;
        // Players who turned abilities off keep the normal hand swap.
        if (!toggles.if__3(event.getPlayer().getUniqueId())) return;
        Player p = event.getPlayer();
        char_ mm = mixingManager();
        case_ result;
        // The assignment inside the condition only runs when mixing is on. With two cores,
        // sneaking picks the first trim and standing picks the second, and no single-trim handling
        // follows.
        if (mm != null && mm.do__2 && (result = mm.if__4(p)).for__2()) {
            if (p.isSneaking()) {
                if (trimPattern().equals(result.if__3)) {
                    // The swap is cancelled only when this ability handles the key, so other
                    // abilities and vanilla swapping still see it.
                    event.setCancelled(true);
                    activator.runAbility(p, result.if__3);
                }
            } else {
                if (trimPattern().equals(result.do__2)) {
                    event.setCancelled(true);
                    activator.runAbility(p, result.do__2);
                }
            }
            return;
        }
        // Without two cores, only sneaking casts, using the single primary trim.
        if (p.isSneaking()) {
            TrimPattern primaryTrim;
            if(mm != null && mm.do__2) {
                primaryTrim = mm.if__4(p).if__3;
            } else {
                primaryTrim = TrimUtil.getCommonPattern(p);
            }
            if (trimPattern().equals(primaryTrim)) {
                event.setCancelled(true);
                activator.runAbility(p, primaryTrim);
            }
        }
    }

    /**
     * Returns null when plugin is not a PowerTrimss, and callers treat that as no mixing.
     */
    private char_ mixingManager() {
        if (this.plugin instanceof PowerTrimss) {
            return ((PowerTrimss) this.plugin).getMixingManager();
        }
        return null;
    }
}
