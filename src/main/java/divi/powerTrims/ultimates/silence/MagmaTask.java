/*
 * Shows lava particles, smoke and a lava pop sound at one block location every fifth run. After a
 * random lifetime of 40 to 79 it puts back the material the block had before, then cancels itself.
 */
package divi.powerTrims.ultimates.silence;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.scheduler.BukkitRunnable;

final class MagmaTask extends BukkitRunnable {
    private int lifetime;
    private int age;
    private Location location;
    private Material material;
    private SculkEffects owner;

    MagmaTask(SculkEffects effects, Location blockLocation, Material previous) {
        location = blockLocation;
        material = previous;
        owner = effects;
        lifetime = 40 + owner.random.nextInt(40);
        age = 0;
    }

    public final void run() {
        // age is tested before it increments, so the restore comes on run lifetime plus two:
        // lifetime 40 restores on run 42. A block that is no longer magma is left as it is.
        if (age++ > lifetime) {
            if (location.getBlock().getType() == Material.MAGMA_BLOCK) {
                location.getBlock().setType(material);
            }

            cancel();
        } else {
            if (age % 5 == 0) {
                location.getWorld().spawnParticle(Particle.LAVA, location, 10, 0.5, 0.5, 0.5);
                location.getWorld().spawnParticle(Particle.SMOKE, location, 5, 0.5, 0.5, 0.5, 0.05);
                location.getWorld().playSound(location, Sound.BLOCK_LAVA_POP, 1.0f, 1.0f);
            }
        }
    }
}
