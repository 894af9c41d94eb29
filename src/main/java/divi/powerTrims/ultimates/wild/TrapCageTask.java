/*
 * Holds one caged target in place and later takes the cage down. castTrap schedules it every two
 * ticks, so the duration, given in game ticks, is reached after duration / 2 runs. Each run pulls
 * the target back to the cage center, and every fourth run adds leaf and spore particles. On the
 * last run the saved blocks are put back, the cage entries are cleared and the flight granted for
 * the cage is withdrawn.
 */
package divi.powerTrims.ultimates.wild;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class TrapCageTask extends BukkitRunnable {
    private LivingEntity target;
    private Player caster;
    private Map<Location, Material> savedBlocks;
    private boolean hadFlight;
    private World world;
    private Location center;
    private int duration;
    private int tick = 0;
    private WildAbilityListener listener;
    TrapCageTask(WildAbilityListener _listener, int _duration, LivingEntity _target, Player _caster, Map<Location, Material> _savedBlocks, boolean _hadFlight, World _world, Location _center) {
        duration = _duration;
        target = _target;
        caster = _caster;
        savedBlocks = _savedBlocks;
        hadFlight = _hadFlight;
        world = _world;
        center = _center;
        listener = _listener;
    }

    public final void run() {
        // With 20 hunger on a single target the duration is 400 ticks, so the cage ends after 200
        // runs, about 20 seconds. The caster leaving Wild form does not end it here.
        if (tick >= duration / 2 || !target.isValid() || target.isDead() || !caster.isOnline()) {
            // Remove cage
            if (savedBlocks != null) {
                for (Map.Entry<Location, Material> entry : savedBlocks.entrySet()) {
                    entry.getKey().getBlock().setType(entry.getValue());
                }
            }
            
            // Clear cage data
            listener.config.originalBlocks.remove(target.getUniqueId());
            listener.config.cageFlight.remove(target.getUniqueId());
            listener.config.ensnareTasks.remove(caster.getUniqueId());
            // Restore flight if we disabled it
            if (target instanceof Player player) {
                // Flight is turned off only when the target could not fly before the cage.
                if (target.isValid() && !hadFlight) {
                    player.setAllowFlight(false);
                    player.setFlying(false);
                }
            }
            
            // Final sound
            world.playSound(center, Sound.BLOCK_CHAIN_BREAK, 1f, 1.2f);
            world.spawnParticle(Particle.COMPOSTER, center.clone().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.1);
            cancel();
            return;
        }
        
        // Keep target centered - check every tick for smoothest experience
        if (target.getLocation().distanceSquared(center) > 0.25) { // 0.25 = 0.5^2
            // The teleport goes to the cast-time location, so it also resets the target's facing
            // to the direction they faced at cast time.
            target.teleport(center);
        }
        
        // Particle aura effect every few ticks
        if (tick % 4 == 0) {
            // Green leaves swirling
            world.spawnParticle(Particle.COMPOSTER, center.clone().add(0, 1, 0), 3, 0.3, 0.5, 0.3, 0);
            world.spawnParticle(Particle.SPORE_BLOSSOM_AIR, center.clone().add(0, 1.5, 0), 2, 0.4, 0.4, 0.4, 0);
        }
        
        
        tick++;
    }
}
