/*
 * Flies a glowing sculk orb in a straight line from the caster toward the target's cast-time
 * position, one step per tick, with ring and spore particles around it. When the steps run out, or
 * earlier if the target is invalid, the caster logs off or the caster leaves Wild form, the orb is
 * removed and a still-living target gets wither and impact effects. The path is fixed at cast
 * time, so the wither lands wherever the target is by then.
 */
package divi.powerTrims.ultimates.wild;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class ToxinTask extends BukkitRunnable {
    private LivingEntity target;
    private Player caster;
    private BlockDisplay display;
    private int multiplier;
    private int amplifier;
    private World world;
    private Location center;
    private Vector direction;
    private double distance;
    private int step = 0;
    private int duration;
    private WildAbilityListener listener;
    ToxinTask(WildAbilityListener _listener, int _duration, LivingEntity _target, Player _caster, BlockDisplay _display, int _multiplier, int _amplifier, World _world, Location _center, Vector _direction, double _distance) {
        duration = _duration;
        target = _target;
        caster = _caster;
        display = _display;
        multiplier = _multiplier;
        amplifier = _amplifier;
        world = _world;
        center = _center;
        direction = _direction;
        distance = _distance;
        listener = _listener;
    }

    public final void run() {
        // castToxin sets duration to ceil(distance / 0.8). For a distance of 4 that is 5 steps, so
        // the orb is drawn at 0, 0.8, 1.6, 2.4 and 3.2 blocks and the sixth run ends it. A
        // distance of 0 gives 0 steps and ends on the first run.
        if (step >= duration || !target.isValid() || !caster.isOnline() || !listener.config.active.contains(caster.getUniqueId())) {
            display.remove();
            
            // Apply effects on arrival
            if (target.isValid() && !target.isDead()) {
                // Apply Wither
                target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, listener.config.toxinWitherDurationTicks * multiplier, 1 + amplifier, false, true, true));
                
                // Impact effects
                Location loc = target.getLocation().add(0, 1, 0);
                world.spawnParticle(Particle.WITCH, loc, 40, 0.6, 0.6, 0.6, 0.1);
                world.spawnParticle(Particle.SCULK_CHARGE_POP, loc, 20, 0.5, 0.5, 0.5, 0.05);
                world.spawnParticle(Particle.EXPLOSION, loc, 2, 0.3, 0.3, 0.3, 0);
                world.playSound(loc, Sound.ENTITY_SPLASH_POTION_BREAK, 1f, 0.5f);
                world.playSound(loc, Sound.ENTITY_WITHER_HURT, 0.6f, 1.5f);
            }
            
            listener.config.toxinTasks.remove(caster.getUniqueId());
            cancel();
            return;
        }
        
        // Move orb along trajectory
        double progress = (double)step / (double)duration;
        Location currentPos = center.clone().add(direction.clone().multiply(progress * distance));
        
        // Update display position
        display.teleport(currentPos);
        // Yaw advances 20 degrees per step, so the orb spins a full turn every 18 steps.
        display.setRotation(step * 20f, 0);
        
        // Trail particles
        for (int i = 0; i < 6; i++) {
            // Six particles sit 60 degrees apart on a 0.6-block ring that turns 0.5 radians per
            // step.
            double angle = (2 * Math.PI * i / 6) + (step * 0.5);
            double radius = 0.6;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location particleLoc = currentPos.clone().add(x, 0, z);
            world.spawnParticle(Particle.WITCH, particleLoc, 1, 0.05, 0.05, 0.05, 0);
        }
        
        // Toxic particles following
        world.spawnParticle(Particle.FALLING_SPORE_BLOSSOM, currentPos, 2, 0.2, 0.2, 0.2, 0);
        world.spawnParticle(Particle.SCULK_SOUL, currentPos, 1, 0.1, 0.1, 0.1, 0.01);
        step++;
    }
}
