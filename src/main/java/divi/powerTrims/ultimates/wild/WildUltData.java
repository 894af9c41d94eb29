/*
 * Holds the wild ultimate's settings and each player's live state for it. The settings are read
 * from TrimConfig by key. The state lives in concurrent sets and maps keyed by player UUID, which
 * the listener and activator share. WildUltActivator puts a player into activating when the intro
 * starts and begins the form only if that entry can still be removed when the intro ends, so
 * clearing the player during the intro stops the start. clearPlayer drops the player's flags, end
 * time, saved values and last-use times, along with the affected-entity set, and cancels each of
 * the five kinds of stored task.
 */
package divi.powerTrims.ultimates.wild;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.config.TrimConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitTask;

public class WildUltData {
    private final PowerTrimss plugin;
    /**
     * The TrimConfig passed at construction is kept here, while loadSettings reads from whichever
     * TrimConfig it is given.
     */
    private final TrimConfig settings;

    public long durationSeconds;
    public double scaleMultiplier;
    public double maxHealth;
    public double tetherRadius;
    private double tetherBlockSpacing;
    public double foodDrainPerSecond;
    public int slamWeaknessDurationTicks;
    private int ensnareSlownessDurationTicks;
    private int ensnareBlindnessDurationTicks;
    public int toxinWitherDurationTicks;
    public double activationAnimationRadius;
    public int activationBlockCount;
    public double activationBlockScale;
    public long slamCooldownMs;
    public long ensnareCooldownMs;
    public long toxinCooldownMs;

    // Active state
    public final Set<UUID> active = ConcurrentHashMap.newKeySet();
    /**
     * Removing a player from this set during the intro is what stops WildUltActivator from
     * starting the form.
     */
    public final Set<UUID> activating = ConcurrentHashMap.newKeySet();
    /**
     * End-time and last-use maps hold millisecond timestamps, so a form end is a wall-clock time
     * rather than a tick count.
     */
    public final Map<UUID, Long> formEndTimes = new ConcurrentHashMap<>();
    /**
     * Scheduled tasks held per player, one map for each ability, plus the task that ends the form;
     * clearPlayer cancels and removes all five.
     */
    public final Map<UUID, BukkitTask> tetherTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> ensnareTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> toxinTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> slamTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> durationTasks = new ConcurrentHashMap<>();
    /**
     * Two levels of UUID keys: the outer key is the owning player, and the inner key groups lists
     * of displays under that owner.
     */
    public final Map<UUID, Map<UUID, List<BlockDisplay>>> displaysByOwner = new ConcurrentHashMap<>();
    /**
     * Living entities gathered under each player; clearPlayer drops the whole set for that player.
     */
    public final Map<UUID, Set<LivingEntity>> affectedEntities = new ConcurrentHashMap<>();
    /**
     * Last use per ability, to be set against slamCooldownMs, ensnareCooldownMs and
     * toxinCooldownMs, which share the millisecond unit.
     */
    public final Map<UUID, Long> slamLastUse = new ConcurrentHashMap<>();
    public final Map<UUID, Long> ensnareLastUse = new ConcurrentHashMap<>();
    public final Map<UUID, Long> toxinLastUse = new ConcurrentHashMap<>();
    /**
     * Values saved per player when the form changes them, so they can be put back afterwards.
     */
    public final Map<UUID, Double> savedMaxHealth = new ConcurrentHashMap<>();
    public final Map<UUID, Double> savedScale = new ConcurrentHashMap<>();
    /**
     * A block type kept per location, grouped under each player.
     */
    public final Map<UUID, Map<Location, Material>> originalBlocks = new ConcurrentHashMap<>();
    /** Caged players who could not fly before their cage turned flight on. */
    public final Set<UUID> cageFlight = ConcurrentHashMap.newKeySet();

    /**
     * Settings are loaded before the constructor returns, so no field is read before it is set.
     */
    public WildUltData(PowerTrimss plugin, TrimConfig settings) {
        this.plugin = plugin;
        this.settings = settings;
        loadSettings(settings);
    }

    /**
     * This reads every key with no default. A missing key gives whatever the TrimConfig getters return
     * for it, so reloading can zero out a value.
     */
    public final void loadSettings(TrimConfig settings) {
        this.durationSeconds = settings.getLong("wild.ult.duration_seconds");
        this.scaleMultiplier = settings.getDouble("wild.ult.scale_multiplier");
        this.maxHealth = settings.getDouble("wild.ult.max_health");
        this.tetherRadius = settings.getDouble("wild.ult.tether_radius");
        this.tetherBlockSpacing = settings.getDouble("wild.ult.tether_block_spacing");
        this.foodDrainPerSecond = settings.getDouble("wild.ult.food_drain_per_second");
        this.slamWeaknessDurationTicks = settings.getInt("wild.ult.slam_weakness_duration_ticks");
        this.ensnareSlownessDurationTicks = settings.getInt("wild.ult.ensnare_slowness_duration_ticks");
        this.ensnareBlindnessDurationTicks = settings.getInt("wild.ult.ensnare_blindness_duration_ticks");
        this.toxinWitherDurationTicks = settings.getInt("wild.ult.toxin_wither_duration_ticks");
        this.activationAnimationRadius = settings.getDouble("wild.ult.activation_animation_radius");
        this.activationBlockCount = settings.getInt("wild.ult.activation_block_count");
        this.activationBlockScale = settings.getDouble("wild.ult.activation_block_scale");
        this.slamCooldownMs = settings.getLong("wild.ult.slam_cooldown_ms");
        this.ensnareCooldownMs = settings.getLong("wild.ult.ensnare_cooldown_ms");
        this.toxinCooldownMs = settings.getLong("wild.ult.toxin_cooldown_ms");
    }

    public final void clearPlayer(UUID uuid) {
        active.remove(uuid);
        activating.remove(uuid);
        formEndTimes.remove(uuid);
        savedMaxHealth.remove(uuid);
        savedScale.remove(uuid);
        slamLastUse.remove(uuid);
        ensnareLastUse.remove(uuid);
        toxinLastUse.remove(uuid);

        // remove returns the stored task or null, so one call both drops the entry and hands over
        // the task to cancel, and a player with no task of that kind is skipped.
        BukkitTask task;
        if ((task = tetherTasks.remove(uuid)) != null) task.cancel();
        if ((task = ensnareTasks.remove(uuid)) != null) task.cancel();
        if ((task = toxinTasks.remove(uuid)) != null) task.cancel();
        if ((task = slamTasks.remove(uuid)) != null) task.cancel();
        if ((task = durationTasks.remove(uuid)) != null) task.cancel();

        // The entity set is only dropped, because it holds no tasks that need cancelling.
        affectedEntities.remove(uuid);
    }
}
