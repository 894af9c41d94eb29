package divi.powerTrims.ultimates.coast;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Drops the given displays 1.5 blocks per tick, then removes them and plays the explosion burst
 * before running onFinish.
 */
final class ExplosionTask extends BukkitRunnable {
    private int tick = 0;
    private List<BlockDisplay> displays;
    private Location center;
    private Runnable onFinish;
    private Location origin;

    /**
     * Constructs an ExplosionTask for collapsing display blocks.
     *
     * @param displays List of BlockDisplays to animate falling
     * @param center Location of the explosion effects
     * @param onFinish Runnable to execute after explosion
     * @param origin Origin location of the falling blocks
     */
    ExplosionTask(List<BlockDisplay> displays, Location center, Runnable onFinish, Location origin) {
        this.displays = displays;
        this.center = center;
        this.onFinish = onFinish;
        this.origin = origin;
    }

    @Override
    public void run() {
        // The drop covers ticks 0 to 10, which is 11 steps or 16.5 blocks. On the 12th run the
        // explosion plays.
        if (tick > 10) {
            for (BlockDisplay display : displays) {
                display.remove();
            }
            center.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, center, 1);
            center.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);
            center.getWorld().playSound(center, Sound.ITEM_TRIDENT_THUNDER, 1.5f, 0.8f);
            center.getWorld().spawnParticle(Particle.SPLASH, center, 100, 3.0, 1.0, 3.0, 0.1);

            if (onFinish != null) onFinish.run();
            cancel();
            return;
        }

        Location bottomTarget = origin.clone().subtract(0, tick * 1.5, 0);

        // Drop each block by 1.5 per tick
        for (BlockDisplay display : displays) {
            Location loc = display.getLocation().subtract(0, 1.5, 0);
            display.teleport(loc);
        }

        tick++;
    }
}
