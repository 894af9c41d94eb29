/*
 * Holds the coast ultimate's tuning values and each player's live state for it. The values come
 * from the plugin's FileConfiguration, with a default for every key; the state lives in concurrent
 * sets and maps keyed by player UUID. loadSettings runs once from the constructor and can run
 * again later; it only reassigns the setting fields, so a reload leaves the state of players
 * already using the ultimate as it is. clearPlayer drops one player's entries and cancels the
 * scheduled tasks stored for that player.
 */
package divi.powerTrims.ultimates.coast;

import divi.powerTrims.config.TrimConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * Settings are plain mutable fields that other classes read directly, so a reload is seen on their
 * next read.
 */
public class CoastUltData {
    public long durationSeconds;
    public double scaleMultiplier;
    public double maxHealth;
    public double chargePerHitTaken;
    public double chargePerHitDealt;
    public double maxCharge;
    public double tridentDamage;
    public double tridentRadius;
    private int tridentDelayTicks;
    public int tridentCooldownTicks;
    public double beamRange;
    public double beamMaxDamage;
    private int beamRampUpTicks;
    public int beamCooldownTicks;
    public double beamAngleTolerance;
    public int beamChargeUpTicks;
    public int dashCooldownTicks;
    public double dashDamage;
    public double dashVelocity;
    public double activationAnimationRadius;
    private int activationBlockCount;

    // Active state
    public final Set<UUID> inDeityForm = ConcurrentHashMap.newKeySet();
    /**
     * savedHealth holds the health saved at activation, chargeLevels the ult charge. Both are
     * cleared together in clearPlayer.
     */
    public final Map<UUID, Double> savedHealth = new ConcurrentHashMap<>();
    /**
     * Like savedHealth, this map has a value only for players who have an entry put into it
     * elsewhere; clearPlayer removes both.
     */
    public final Map<UUID, Double> chargeLevels = new ConcurrentHashMap<>();
    /**
     * End values of the dash, beam and trident cooldowns, one entry per player; clearPlayer
     * removes all three.
     */
    public final Map<UUID, Long> dashCooldownEnds = new ConcurrentHashMap<>();
    public final Map<UUID, Long> beamCooldownEnds = new ConcurrentHashMap<>();
    public final Map<UUID, Long> tridentCooldownEnds = new ConcurrentHashMap<>();
    /**
     * Scheduled tasks held per player so they can be cancelled when that player is cleared.
     */
    public final Map<UUID, BukkitTask> beamTasks = new ConcurrentHashMap<>();
    private Map<UUID, BukkitTask> chargeTasks = new ConcurrentHashMap<>();
    public final Map<UUID, BukkitTask> resetTasks = new ConcurrentHashMap<>();

    /**
     * Loads every setting at once, so the fields hold configured or default values before any
     * caller can read them.
     */
    public CoastUltData(TrimConfig settings) {
        loadSettings(settings);
    }

    /**
     * Each key falls back to the default beside it when it is absent: with no coast.ult.max_health
     * entry, maxHealth becomes 40.0. Being final, this method cannot be overridden, so the call
     * made from the constructor always runs this code.
     */
    public final void loadSettings(TrimConfig settings) {
        FileConfiguration config = settings.config;

        this.durationSeconds = config.getLong("coast.ult.duration_seconds", 20);
        this.scaleMultiplier = config.getDouble("coast.ult.scale_multiplier", 1.2);
        this.maxHealth = config.getDouble("coast.ult.max_health", 40.0);
        this.chargePerHitTaken = config.getDouble("coast.ult.charge_per_hit_taken", 5.0);
        this.chargePerHitDealt = config.getDouble("coast.ult.charge_per_hit_dealt", 10.0);
        this.maxCharge = config.getDouble("coast.ult.max_charge", 100.0);
        this.tridentDamage = config.getDouble("coast.ult.trident.damage", 12.0);
        this.tridentRadius = config.getDouble("coast.ult.trident.radius", 5.0);
        this.tridentDelayTicks = config.getInt("coast.ult.trident.delay_ticks", 15);
        this.tridentCooldownTicks = config.getInt("coast.ult.trident.cooldown_ticks", 100);
        this.beamRange = config.getDouble("coast.ult.beam.range", 20.0);
        this.beamMaxDamage = config.getDouble("coast.ult.beam.max_damage", 10.0);
        this.beamRampUpTicks = config.getInt("coast.ult.beam.ramp_up_ticks", 60);
        this.beamCooldownTicks = config.getInt("coast.ult.beam.cooldown_ticks", 160);
        this.beamAngleTolerance = config.getDouble("coast.ult.beam.angle_tolerance", 15.0);
        this.beamChargeUpTicks = config.getInt("coast.ult.beam.charge_up_ticks", 20);
        this.dashCooldownTicks = config.getInt("coast.ult.dash.cooldown_ticks", 160);
        this.dashDamage = config.getDouble("coast.ult.dash.damage", 6.0);
        this.dashVelocity = config.getDouble("coast.ult.dash.velocity", 1.8);
        this.activationAnimationRadius = config.getDouble("coast.ult.activation_animation_radius", 3.0);
        this.activationBlockCount = config.getInt("coast.ult.activation_block_count", 25);
    }

    /**
     * Each remove does nothing for a UUID with no entry, so this can run for a player who never
     * used the ultimate.
     */
    public final void clearPlayer(UUID uuid) {
        inDeityForm.remove(uuid);
        savedHealth.remove(uuid);
        chargeLevels.remove(uuid);
        dashCooldownEnds.remove(uuid);
        beamCooldownEnds.remove(uuid);
        tridentCooldownEnds.remove(uuid);
        // The containsKey check matters because get returns null for a player with no task, and
        // calling cancel on that would throw.
        if (beamTasks.containsKey(uuid)) {
            beamTasks.get(uuid).cancel();
            beamTasks.remove(uuid);
        }
        // The task is cancelled before its entry is removed, so it stops running on later ticks
        // instead of being left scheduled with nothing referring to it.
        if (chargeTasks.containsKey(uuid)) {
            chargeTasks.get(uuid).cancel();
            chargeTasks.remove(uuid);
        }
        if (resetTasks.containsKey(uuid)) {
            resetTasks.get(uuid).cancel();
            resetTasks.remove(uuid);
        }
    }
}
