package divi.powerTrims.do_;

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

/**
 * Moves a ground-level gust forward from the caster's facing, knocking back nearby non-allied
 * living entities and swirling display parts around it until it runs out of time.
 */
final class BreezeTask extends BukkitRunnable {
    private Location origin, position;
    private Player caster;
    private World world;
    private List<int_.if_> parts;
    private int_ ability;
    private final Vector step;
    private int ticks = 0;

    BreezeTask(int_ ability, Location origin, Player caster, World world, List<int_.if_> parts) {
        this.origin = origin;
        this.caster = caster;
        this.world = world;
        this.parts = parts;
        this.ability = ability;
        this.position = origin.clone();
        // Y is zeroed before normalising so the gust keeps level whatever the pitch; 0.5 blocks
        // per run.
        Vector fwd = caster.getEyeLocation().getDirection().setY(0).normalize();
        this.step = fwd.multiply((0.5));
    }

    @Override
    public final void run() {
        // ticks grows by 4 each run, so the lifetime is counted in those steps.
        if (ticks >= ability.new__3 || !caster.isValid()) {
            cancel();
            return;
        }
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Each value is in [-0.5, 0.5), scaled to at most 0.2 blocks of sideways wobble per step.
        double lx = (r.nextDouble() - 0.5), lz = (r.nextDouble()  - 0.5);
        Vector lat = new Vector(lx, 0, lz).multiply(0.40);
        position.add(step.clone().add(lat));
        double y = world.getHighestBlockYAt(position) + 1.0;
        position.setY(y);

        // ticks is always a multiple of 4, so this is always true. Damage comes every fifth run
        // (ticks 0, 20, 40…).
        if (ticks % 4 == 0) {
            for (Entity e : world.getNearbyEntities(position, 8.0, ability.try__3, 8.0)) {
                if (!(e instanceof LivingEntity tgt)) continue;
                if (tgt.equals(caster)) continue;
                
                if (tgt instanceof Player playerTarget) {
                    // Assumes the ability also extends TrimAbility and has a non-null team
                    // manager.
                    if (((TrimAbility) ability).teams.if__5(caster.getUniqueId(), playerTarget.getUniqueId())) {
                        continue; // Don't knock back allies
                    }
                }
                
                Vector dir = tgt.getLocation().toVector().subtract(position.toVector()).normalize();
                tgt.setVelocity(dir.multiply(ability.byte__2).add(new Vector(0, ability.case__2, 0)));
                if (ticks % 20 == 0) tgt.damage(ability.char__2, caster);
            }
        }

        for (int_.if_ w : parts) {
            if (!w.if__3.isValid()) continue;
            double rad = Math.toRadians(w.new__2 + (ticks) * w.int__2);
            Location orbitSpot = position.clone().add(Math.cos(rad) * w.for__2, w.do__2, Math.sin(rad) * w.for__2);
            Transformation tForm = w.if__3.getTransformation();
            // Each part gets a random scale from 0.2 to 1.0 every run, giving a flicker.
            float scale = r.nextFloat() * 0.8f + 0.2f;
            tForm.getScale().set(scale);
            w.if__3.teleport(orbitSpot);
            w.if__3.setTransformation(tForm);
        }

        world.playSound(position, Sound.ENTITY_BREEZE_IDLE_AIR, 0.8f, (float)(1.5 + r.nextDouble() * 0.2));
        ticks += 4;
    }

    @Override
    public final synchronized void cancel() throws IllegalStateException {
        super.cancel();
        world.playSound(position, Sound.ENTITY_WARDEN_SONIC_BOOM, 1.5f, 1f);
        for (int_.if_ w : parts) {
            if (w.if__3.isValid()) w.if__3.remove();
        }        
        // Unregisters from the ability's set of running tasks after the parts are removed.
        ability.else__2.remove(this);
    }
}
