package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.TrimConfig;
import divi.powerTrims.if_.AbilityRegistry;
import divi.powerTrims.if_.byte_;
import divi.powerTrims.if_.else_;
import divi.powerTrims.if_.goto_;
import divi.powerTrims.if_.long_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * The eye's true sight: living entities around the caster lose invisibility, glow and are slowed
 * and weakened for the duration. Each caster's targets and end task are kept so the glow and
 * effects can be taken back early (quit, disable) or at the end.
 */
public final class new_ extends TrimAbility {
    /** Cooldown in seconds. */
    private long if__3;
    private double do__2;
    private int for__2;
    private final Map<UUID, if_> int__2 = new HashMap<>();

    /** One caster's true sight: the entities it affected and the task that ends it. */
    static final class if_ {
        final Set<LivingEntity> if__3 = new HashSet<>();
        BukkitTask do__2;
    }

    public new_(PowerTrimss plugin, long_ cooldowns, else_ teams, TrimConfig settings, AbilityRegistry activator, goto_ toggles) {
        super(plugin, cooldowns, teams, settings, activator, toggles);
    }

    @Override
    public TrimPattern trimPattern() {
        return TrimPattern.EYE;
    }

    @Override
    public String abilityName() {
        return "Eye";
    }

    @Override
    public void load(FileConfiguration config) {
        if__3 = config.getLong("eye.cooldown", 30);
        do__2 = config.getDouble("eye.primary.true_sight_radius", 20.0);
        for__2 = config.getInt("eye.primary.true_sight_duration_ticks", 200);
    }

    @Override
    public void onDisable() {
        for (if_ state : new ArrayList<>(int__2.values())) if__6(state);
        int__2.clear();
    }

    public void if__3(Player player) {
        if (!canCast(player)) return;
        cooldowns.if__4(player, trimPattern(), if__3 * 1000L);

        UUID casterId = player.getUniqueId();
        // A new cast replaces what is left of the caster's previous one.
        if__7(casterId);
        if_ state = new if_();
        Location center = player.getLocation();
        for (Entity e : player.getWorld().getNearbyEntities(center, do__2, do__2, do__2)) {
            if (!(e instanceof LivingEntity target) || target.equals(player)) continue;
            if (target.getLocation().distanceSquared(center) > do__2 * do__2) continue;
            if (target instanceof Player p && teams.if__5(casterId, p.getUniqueId())) continue;
            if__4(state, target);
        }
        int__2.put(casterId, state);
        state.do__2 = Bukkit.getScheduler().runTaskLater(plugin, () -> if__7(casterId), for__2);
        byte_.if__4(player, "Eye", ChatColor.DARK_PURPLE, "True Sight reveals " + state.if__3.size() + " entities.");
    }

    private void if__4(if_ state, LivingEntity target) {
        state.if__3.add(target);
        target.removePotionEffect(PotionEffectType.INVISIBILITY);
        target.setGlowing(true);
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, for__2, 0));
        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, for__2, 0));
    }

    private void if__5(LivingEntity target) {
        if (!target.isValid()) return;
        target.setGlowing(false);
        target.removePotionEffect(PotionEffectType.SLOWNESS);
        target.removePotionEffect(PotionEffectType.WEAKNESS);
    }

    private void if__6(if_ state) {
        if (state.do__2 != null) state.do__2.cancel();
        for (LivingEntity target : state.if__3) if__5(target);
    }

    /** Ends the caster's true sight, if any; safe to call again for the same caster. */
    public void if__7(UUID casterId) {
        if_ state = int__2.remove(casterId);
        if (state != null) if__6(state);
    }
}
