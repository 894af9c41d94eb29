package divi.powerTrims.ultimates.coast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;

/**
 * A 20-tick animation that spawns three bubble displays per tick around a ring. At the end it
 * shrinks them away and then runs onFinish.
 */
final class BubbleColumnTask extends BukkitRunnable {
    private int tick = 0;
    private List<BlockDisplay> displays = new ArrayList<>();
    private int totalTicks;
    private Runnable onFinish;
    private Location center;
    private double radius;
    private Player player;
    private CoastEffects owner;

    /**
     * Constructs a BubbleColumnTask to animate water bubbles.
     *
     * @param owner The CoastEffects owner reference
     * @param onFinish Runnable to execute when animation completes
     * @param center Center location for bubbles
     * @param radius Radius of the bubble ring
     * @param player Player whose world receives the particles and sounds
     */
    BubbleColumnTask(CoastEffects owner, Runnable onFinish, Location center, double radius, Player player) {
        this.owner = owner;
        this.totalTicks = 20; // Animation length
        this.onFinish = onFinish;
        this.center = center;
        this.radius = radius;
        this.player = player;
    }

    @Override
    public void run() {
        if (tick >= totalTicks) {
            // Animation Finish: Shrink bubbles then remove
            for (BlockDisplay bubble : displays) {
                try {
                    if (bubble.isValid()) {
                        // Sets a 10-tick interpolation so the change to scale 0 animates smoothly.
                        // Removal is scheduled one tick after that, at 11 ticks.
                        bubble.setInterpolationDuration(10);
                        Transformation trans = bubble.getTransformation();
                        trans.getScale().set(0f);
                        bubble.setTransformation(trans);
                        new BubbleRemoveTask(bubble).runTaskLater(owner.plugin, 11L); // remove after shrinking
                    }
                } catch (Exception ignored) {}
            }
            if (onFinish != null) onFinish.run();
            cancel();
            return;
        }

        // The ring turns half a radian per tick.
        double angleOffset = (tick * 0.5) % (2 * Math.PI);    // Rotation Speed
        // The ring rises 3 blocks over the run. For example, at tick 10 it is 1.5 blocks above the
        // center.
        double growFactor = (double) tick / totalTicks * 3.0; // Rise height

        for (int i = 0; i < 3; i++) {               // Bubbles per tick
            double currentAngle = angleOffset + (i * (2 * Math.PI / 3));
            Location spawnLoc = center.clone().add(
                    Math.cos(currentAngle) * radius,
                    growFactor,
                    Math.sin(currentAngle) * radius
            );

            BlockDisplay bubble = center.getWorld().spawn(spawnLoc, BlockDisplay.class, display -> {
                display.setBlock(Material.WATER.createBlockData());
                if (ThreadLocalRandom.current().nextBoolean()) {  // variety
                    display.setBlock(Material.BLUE_STAINED_GLASS.createBlockData());
                }

                display.setInterpolationDuration(10);
                // A delay of -1 together with the 1-tick scheduled grow makes the display start at
                // scale 0 and then pop up to 0.6.
                display.setInterpolationDelay(-1);
                Transformation trans = display.getTransformation();
                trans.getScale().set(0f);
                display.setTransformation(trans);
            });

            // Delay growth so it looks like a bubble pop
            Bukkit.getScheduler().runTaskLater(owner.plugin, () -> {
                if (bubble.isValid()) {
                    bubble.setInterpolationDuration(5);
                    Transformation trans = bubble.getTransformation();
                    trans.getScale().set(0.6f);
                    bubble.setTransformation(trans);
                }
            }, 1L);

            displays.add(bubble);
        }

        player.getWorld().spawnParticle(Particle.BUBBLE_COLUMN_UP, center, 10, 1.0, 1.0, 1.0, 0.1);

        // Whirlpool sound with rising pitch
        if (tick % 5 == 0) {
            // Pitch rises by 0.05 each tick. Sounds play every fifth tick, so the pitch runs from
            // 1.0 up to 1.75.
            player.getWorld().playSound(center, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.0f, 1.0f + (tick / 20f));
        }

        tick++;
    }
}
