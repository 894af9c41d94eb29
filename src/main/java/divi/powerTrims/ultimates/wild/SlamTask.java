/*
 * Drives the repeated slam on one tethered target and runs every tick. Each cycle launches the
 * target upward with a grab-arm visual, waits for it to start falling and land, then plays the
 * impact. After three cycles, or as soon as the target, the caster or the caster's Wild form is
 * gone, it applies weakness and stops.
 */
package divi.powerTrims.ultimates.wild;

import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

final class SlamTask extends BukkitRunnable {
    private LivingEntity target;
    private Player caster;
    /**
     * Counts finished slam cycles, not game ticks; the task stops once this reaches 3.
     */
    private int ticks = 0;
    private int multiplier;
    private int amplifier;
    private int idleTicks = 0;
    private boolean launched = false;
    private boolean falling = false;
    private WildAbilityListener listener;
    SlamTask(WildAbilityListener _listener, LivingEntity _target, Player _caster, int _multiplier, int _amplifier) {
        target = _target;
        caster = _caster;
        multiplier = _multiplier;
        amplifier = _amplifier;
        listener = _listener;
    }

    public final void run() {
        if (!target.isValid() || target.isDead() || ticks >= 3 || !caster.isOnline() || !listener.config.active.contains(caster.getUniqueId())) {
            // Apply weakness debuff when slam ends
            if (target.isValid() && !target.isDead()) {
                // Weakness is applied even when the slam ends early, as long as the target still
                // lives. A single target gets multiplier 2 and amplifier 1, which gives twice the
                // configured duration at level II.
                target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, listener.config.slamWeaknessDurationTicks * multiplier, 0 + amplifier, false, true, true));
            }
            listener.config.slamTasks.remove(caster.getUniqueId());
            cancel();
            return;
        }
        
        if (!launched) {
            target.setVelocity(new Vector(0, 1.5, 0));
            launched = true;
            falling = false;
            
            // Spawn arm extension
            listener.spawnGrabArm(caster, target);
            
            // Sound
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 1.5f);
        }
        
        // Check if entity started falling (negative Y velocity)
        if (launched && !falling && target.getVelocity().getY() < -0.1) {
            falling = true;
        }
        
        // Check if entity is falling and has hit the ground
        if (falling && target.isOnGround()) {
            // Impact!
            WildAbilityListener.playSlamImpact(target);
            ticks++;
            launched = false;
            falling = false;
            idleTicks = 0;
        }
        
        // Safety timeout - if entity hasn't hit ground in 20 ticks, force next cycle
        idleTicks++;
        // Counted from the last reset, a target that never lands is given up on after 21 runs and
        // relaunched on the next run.
        if (idleTicks > 20) {
            ticks++;
            launched = false;
            falling = false;
            idleTicks = 0;
        }
    }
}
