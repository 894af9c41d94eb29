package divi.powerTrims.else_.do_;

import divi.powerTrims.byte_.TrimConfig;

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
public final class int_ {
    /** Seconds the ultimate stays active after the ritual. */
    public long if__3;
    /** Ritual length in seconds. */
    public int class_;
    /** Lightning offset spread in blocks. */
    public double final_;
    /** Sculk spread radius in blocks. */
    public int const_;

    /** Players transforming: spreading sculk, under lightning, or in the ritual. */
    public final Set<UUID> super_ = ConcurrentHashMap.newKeySet();
    /** The block data each player's sculk replaced, restored by SculkEffects.restoreBlocks. */
    public final Map<UUID, Map<Location, BlockData>> return_ = new ConcurrentHashMap<>();
    /** The lightning task, then the ritual task that takes its place, per player. */
    public final Map<UUID, BukkitTask> strictfp_ = new ConcurrentHashMap<>();
    /** Players whose ultimate is active, with the task that ends it. */
    public final Map<UUID, BukkitTask> native_ = new ConcurrentHashMap<>();

    public int_(TrimConfig settings) {
        if__3(settings);
    }

    /**
     * Reads the silence.ult keys; a missing key gets its default.
     */
    public void if__3(TrimConfig settings) {
        FileConfiguration config = settings.config;
        this.if__3 = config.getLong("silence.ult.duration_seconds", 30);
        this.class_ = config.getInt("silence.ult.ritual_seconds", 5);
        this.final_ = config.getDouble("silence.ult.lightning_spread", 3.0);
        this.const_ = config.getInt("silence.ult.sculk_radius", 8);
    }
}
