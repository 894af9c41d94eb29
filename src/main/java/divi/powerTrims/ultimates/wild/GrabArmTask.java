/*
 * Animates a block-display arm: it rises and tilts up above the origin, then drops and swings down
 * toward the target with sweep particles, and is removed afterwards. spawnGrabArm schedules it
 * every two ticks for each slam launch.
 */
package divi.powerTrims.ultimates.wild;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class GrabArmTask extends BukkitRunnable {
    private BlockDisplay arm;
    private Location targetPos;
    private Location originPos;
    private World world;
    private int tick = 0;
    private int raiseTicks = 4;
    private int lowerTicks = 4;
    GrabArmTask(BlockDisplay _arm, Location _targetPos, Location _originPos, World _world) {
        arm = _arm;
        targetPos = _targetPos;
        originPos = _originPos;
        world = _world;
    }

    public final void run() {
        // With four raise and four lower ticks, runs 0 to 8 move the arm and run 9 removes it.
        if (tick > raiseTicks + lowerTicks) {
            arm.remove();
            cancel();
            return;
        }
        Vector direction = targetPos.toVector().subtract(originPos.toVector()).normalize();
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.getX(), direction.getZ()));
        if (tick <= raiseTicks) {
            // Raise phase, ticks 0 to 4: pitch goes from -45 to 15 degrees and height from 1.5 to
            // 2.7 blocks.
            float pitch = (float)(-45 + (tick * 15));
            Location pos = originPos.clone().add(0, 1.5 + (tick * 0.3), 0);
            arm.teleport(pos);
            arm.setRotation(yaw, pitch);
        } else {
            int lowerProgress = tick - raiseTicks;
            float pitch = (float)(15 + (lowerProgress * 25));
            Location pos = originPos.clone().add(0, 2.7 - (lowerProgress * 0.5), 0);
            arm.teleport(pos);
            arm.setRotation(yaw, pitch);
            world.spawnParticle(Particle.SWEEP_ATTACK, arm.getLocation(), 1);
        }
        tick++;
    }
}
