/*
 * Moves a gust along the ground each time the scheduler runs it, starting at the origin and
 * heading in the caster's horizontal facing, with random sideways drift. On its way it pushes
 * living entities near it, damages them at intervals, spins the ability's swirl displays around
 * its current position and plays an air sound. It stops once its counter reaches the ability's
 * duration or the caster is no longer valid. The cancel override then removes the displays and
 * drops the task from the ability's gust collection.
 */
package divi.powerTrims.abilities;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

final class BreezeTask extends BukkitRunnable {
    private Location origin, position;
    private Player caster;
    private World world;
    private List<DuneAbility.SwirlPart> parts;
    private DuneAbility ability;
    private final Vector step;
    /**
     * Grows by 4 on each run; it is compared with durationTicks and sets both the orbit angles and
     * the damage timing.
     */
    private int ticks = 0;

    BreezeTask(DuneAbility ability, Location origin, Player caster, World world, List<DuneAbility.SwirlPart> parts) {
        this.origin = origin;
        this.caster = caster;
        this.world = world;
        this.parts = parts;
        this.ability = ability;
        this.position = origin.clone();
        // Y is zeroed before normalizing so the gust travels flat at 0.5 blocks per run, whatever
        // the caster's pitch.
        Vector fwd = caster.getEyeLocation().getDirection().setY(0).normalize();
        this.step = fwd.multiply(0.5);
    }

    @Override
    public final void run() {
        if (ticks >= ability.durationTicks || !caster.isValid()) {
            cancel();
            return;
        }
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Each offset lies in [-0.5, 0.5); after scaling by 0.40 the sideways jitter adds at most
        // 0.2 blocks per axis to each step.
        double lx = (r.nextDouble() - 0.5), lz = (r.nextDouble()  - 0.5);
        Vector lat = new Vector(lx, 0, lz).multiply(0.40);
        position.add(step.clone().add(lat));
        // Places the gust one block above the highest block in its column, so it follows the
        // terrain.
        double y = world.getHighestBlockYAt(position) + 1.0;
        position.setY(y);

        // Since ticks only takes multiples of 4, this holds on every run, and the damage check
        // below holds on every fifth run (ticks 0, 20, 40 and so on).
        if (ticks % 4 == 0) {
            for (Entity e : world.getNearbyEntities(position, 8.0, ability.verticalReach, 8.0)) {
                if (!(e instanceof LivingEntity tgt)) continue;
                if (tgt.equals(caster)) continue;
                
                if (tgt instanceof Player playerTarget) {
                    // Assumes the ability has a non-null trust manager.
                    if (ability.trustManager.isTrusted(caster.getUniqueId(), playerTarget.getUniqueId())) {
                        continue; // Don't knock back allies
                    }
                }
                
                // Unit vector from the gust centre to the target; it is scaled by pullStrength and
                // lift is added as upward velocity.
                Vector dir = tgt.getLocation().toVector().subtract(position.toVector()).normalize();
                tgt.setVelocity(dir.multiply(ability.pullStrength).add(new Vector(0, ability.lift, 0)));
                if (ticks % 20 == 0) tgt.damage(ability.damage, caster);
            }
        }

        for (DuneAbility.SwirlPart w : parts) {
            if (!w.display.isValid()) continue;
            // Example: startAngle 90, degreesPerTick 5 and ticks 8 give 130 degrees, placing the
            // part radius blocks out at that angle and height above the gust.
            double rad = Math.toRadians(w.startAngle + ticks * w.degreesPerTick);
            Location orbitSpot = position.clone().add(Math.cos(rad) * w.radius, w.height, Math.sin(rad) * w.radius);
            Transformation tForm = w.display.getTransformation();
            // A random scale in [0.2, 1.0) on each run makes the swirl parts flicker in size.
            float scale = r.nextFloat() * 0.8f + 0.2f;
            tForm.getScale().set(scale);
            w.display.teleport(orbitSpot);
            w.display.setTransformation(tForm);
        }

        world.playSound(position, Sound.ENTITY_BREEZE_IDLE_AIR, 0.8f, (float)(1.5 + r.nextDouble() * 0.2));
        ticks += 4;
    }

    @Override
    public final synchronized void cancel() throws IllegalStateException {
        // Stops further runs before cleanup; displays that are no longer valid are skipped rather
        // than removed again.
        super.cancel();
        world.playSound(position, Sound.ENTITY_WARDEN_SONIC_BOOM, 1.5f, 1f);
        for (DuneAbility.SwirlPart w : parts) {
            if (w.display.isValid()) w.display.remove();
        }        
        ability.gusts.remove(this);
    }
}
