package divi.powerTrims.ultimates.silence;

import divi.powerTrims.config.TrimConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * Config values and per-player state of the silence ultimate, keyed by player UUID.
 */
public final class SilenceUltData {
    /** Seconds the ultimate stays active after the ritual. */
    public long durationSeconds;
    /** Ritual length in seconds. */
    public int ritualSeconds;
    /** Lightning offset spread in blocks. */
    public double lightningSpread;
    /** Sculk spread radius in blocks. */
    public int sculkRadius;

    /** Players transforming: spreading sculk, under lightning, or in the ritual. */
    public final Set<UUID> transforming = ConcurrentHashMap.newKeySet();
    /** The block data each player's sculk replaced, restored by SculkEffects.restoreBlocks. */
    public final Map<UUID, Map<Location, BlockData>> replacedBlocks = new ConcurrentHashMap<>();
    /** The lightning task, then the ritual task that takes its place, per player. */
    public final Map<UUID, BukkitTask> ritualTasks = new ConcurrentHashMap<>();
    /** Players whose ultimate is active, with the task that ends it. */
    public final Map<UUID, BukkitTask> active = new ConcurrentHashMap<>();

    /**
     * Settings are loaded at construction, so the fields are filled before any listener uses them.
     */
    public SilenceUltData(TrimConfig settings) {
        loadSettings(settings);
    }

    /**
     * Reads the silence.ult keys; a missing key gets its default.
     */
    public void loadSettings(TrimConfig settings) {
        FileConfiguration config = settings.config;
        this.durationSeconds = config.getLong("silence.ult.duration_seconds", 30);
        this.ritualSeconds = config.getInt("silence.ult.ritual_seconds", 5);
        this.lightningSpread = config.getDouble("silence.ult.lightning_spread", 3.0);
        this.sculkRadius = config.getInt("silence.ult.sculk_radius", 8);
    }
}
