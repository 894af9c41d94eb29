package divi.powerTrims.abilities;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.core.AbilityRegistry;
import divi.powerTrims.core.Messages;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.core.OffhandToggles;
import divi.powerTrims.core.CooldownManager;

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
public final class EyeAbility extends TrimAbility {
    /** Cooldown in seconds. */
    private long cooldownSeconds;
    private double radius;
    private int durationTicks;
    /**
     * There is at most one entry per caster. cast clears the old entry before putting a new one.
     */
    private final Map<UUID, TrueSight> sights = new HashMap<>();

    /** One caster's true sight: the entities it affected and the task that ends it. */
    static final class TrueSight {
        final Set<LivingEntity> targets = new HashSet<>();
        BukkitTask endTask;
    }

    public EyeAbility(PowerTrimss plugin, CooldownManager cooldowns, TrustManager trustManager, TrimConfig settings, AbilityRegistry activator, OffhandToggles toggles) {
        super(plugin, cooldowns, trustManager, settings, activator, toggles);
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
        cooldownSeconds = config.getLong("eye.cooldown", 30);
        radius = config.getDouble("eye.primary.true_sight_radius", 20.0);
        durationTicks = config.getInt("eye.primary.true_sight_duration_ticks", 200);
    }

    @Override
    public void onDisable() {
        // end cancels each pending task, so no clearPlayer runs after disable.
        for (TrueSight state : new ArrayList<>(sights.values())) end(state);
        sights.clear();
    }

    public void cast(Player player) {
        if (!canCast(player)) return;
        cooldowns.setCooldown(player, trimPattern(), cooldownSeconds * 1000L);

        UUID casterId = player.getUniqueId();
        // A new cast replaces what is left of the caster's previous one.
        clearPlayer(casterId);
        TrueSight state = new TrueSight();
        Location center = player.getLocation();
        for (Entity e : player.getWorld().getNearbyEntities(center, radius, radius, radius)) {
            if (!(e instanceof LivingEntity target) || target.equals(player)) continue;
            // The box search reaches radius × √3 at its corners, about 34.6 for radius 20. This
            // check trims it to a true sphere.
            if (target.getLocation().distanceSquared(center) > radius * radius) continue;
            if (target instanceof Player p && trustManager.isTrusted(casterId, p.getUniqueId())) continue;
            reveal(state, target);
        }
        sights.put(casterId, state);
        // clearPlayer removes the entry first, so a later quit or disable does not end the same
        // sight twice.
        state.endTask = Bukkit.getScheduler().runTaskLater(plugin, () -> clearPlayer(casterId), durationTicks);
        Messages.trim(player, "Eye", ChatColor.DARK_PURPLE, "True Sight reveals " + state.targets.size() + " entities.");
    }

    private void reveal(TrueSight state, LivingEntity target) {
        state.targets.add(target);
        // Invisibility is removed here and is not given back when the sight ends.
        target.removePotionEffect(PotionEffectType.INVISIBILITY);
        target.setGlowing(true);
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, durationTicks, 0));
        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, durationTicks, 0));
    }

    /**
     * This removes glow, Slowness and Weakness whatever their source. If two casters reveal the
     * same entity, the first sight to end takes them off for both.
     */
    private void restore(LivingEntity target) {
        // Dead or unloaded entities are skipped.
        if (!target.isValid()) return;
        target.setGlowing(false);
        target.removePotionEffect(PotionEffectType.SLOWNESS);
        target.removePotionEffect(PotionEffectType.WEAKNESS);
    }

    private void end(TrueSight state) {
        if (state.endTask != null) state.endTask.cancel();
        for (LivingEntity target : state.targets) restore(target);
    }

    /** Ends the caster's true sight, if any; safe to call again for the same caster. */
    public void clearPlayer(UUID casterId) {
        TrueSight state = sights.remove(casterId);
        if (state != null) end(state);
    }
}
