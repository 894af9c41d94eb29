/*
 * Runs the Abyssal Gaze beam as a task that repeats every tick. CoastListener starts it when a
 * caster in deity form selects slot 8 while aiming at a living entity. Each run checks that both
 * entities are still valid, the caster is still sneaking and still aiming at the target, and,
 * every fourth run, that no block blocks the line between them. Any failed check ends the beam.
 * While the beam lasts, each run slows the caster, draws the particle line and, after the
 * charge-up, damages the target.
 */
package divi.powerTrims.ultimates.coast;

import divi.powerTrims.core.Messages;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

final class BeamTask extends BukkitRunnable {

        /**
         * Counts completed runs and drives the block-check rhythm, the charge-up delay and the
         * 100-tick limit.
         */
        private int ticks = 0;

        private Player player;

        private LivingEntity target;

        private UUID casterId;

        private CoastListener listener;

        @Override
        public final void run() {
            // Sneaking is the channel: releasing shift ends the beam on the next run, as does
            // either entity becoming invalid or the target dying.
            if (!this.player.isValid() || !this.target.isValid() || this.target.isDead() || !this.player.isSneaking()) {
                endBeam("Channeling stopped.");
                return;
            }
            Vector toTarget = this.target.getEyeLocation().toVector().subtract(this.player.getEyeLocation().toVector()).normalize();
            // The caster's aim has to stay within state.beamAngleTolerance degrees of the direction to the
            // target.
            if (Math.toDegrees(this.player.getEyeLocation().getDirection().angle(toTarget)) > this.listener.state.beamAngleTolerance) {
                endBeam("Target lost! Keep aim steady!");
                return;
            }
            // The block ray is traced only on runs 0, 4, 8 and so on, so an obstruction can go
            // unnoticed for up to three runs.
            if (this.ticks % 4 == 0) {
                RayTraceResult blockRay = this.player.getWorld().rayTraceBlocks(this.player.getEyeLocation(), toTarget, this.listener.state.beamRange, FluidCollisionMode.NEVER);
                // A hit block breaks sight only when it is closer to the caster's eyes than the
                // target's feet location is, so a block found beyond the target is ignored.
                if (blockRay != null && blockRay.getHitBlock() != null && blockRay.getHitBlock().getLocation().distance(this.player.getEyeLocation()) < this.target
                    .getLocation().distance(this.player.getEyeLocation())) {
                    endBeam("Line of sight broken!");
                    return;
                }
            }
            // Slowness at amplifier 2 lasts 5 ticks and is renewed every run, so it wears off soon
            // after the beam stops.
            this.player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 5, 2, false, false, false));
            Location beamStart = this.player.getEyeLocation().add(0.0D, -0.2D, 0.0D);
            Location beamEnd = this.target.getEyeLocation();
            // Draw the beam from the caster to the target
            double distance = beamStart.distance(beamEnd);
            Vector step = beamEnd.toVector().subtract(beamStart.toVector()).normalize();
            // Points are placed every 0.5 blocks, so a beam 3 blocks long gets particles at 0,
            // 0.5, 1.0 and so on up to 2.5.
            for (double d = 0.0D; d < distance; d += 0.5D) {
                Location point = beamStart.clone().add(step.clone().multiply(d));
                point.getWorld().spawnParticle(Particle.DUST_COLOR_TRANSITION, point, 1, 0.0D, 0.0D, 0.0D, 0.0D,
                        new Particle.DustTransition(Color.AQUA, Color.TEAL, 1.0F));
                // Because d grows in exact steps of 0.5, d % 2 is zero at 0, 2, 4 and so on, which
                // adds an end-rod sparkle every 2 blocks.
                if (d % 2.0D == 0.0D) {
                    point.getWorld().spawnParticle(Particle.END_ROD, point, 1, 0.1D, 0.1D, 0.1D, 0.0D);
                }
            }
            beamStart.getWorld().playSound(beamStart, Sound.ENTITY_GUARDIAN_ATTACK, 0.5F, 1.5F);
            // Damage starts after state.beamChargeUpTicks ticks and grows by 0.5 each tick, capped at
            // state.beamMaxDamage; for example a threshold of 20 gives 4.0 at tick 24.
            if (this.ticks >= this.listener.state.beamChargeUpTicks) {
                double damage = Math.min(this.listener.state.beamMaxDamage, 2.0D + (this.ticks - this.listener.state.beamChargeUpTicks) * 0.5D);
                this.target.damage(damage, this.player);
            } else {
                // Before the charge-up ends, the target takes no damage and a beacon hum plays
                // instead.
                this.player.getWorld().playSound(this.player.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 0.5F, 2.0F);
            }
            this.ticks += 1;
            // ticks is increased before this check, so the beam ends on the run that makes ticks
            // 101, after 101 runs in all.
            if (this.ticks > 100) endBeam("Channeling finished.");
        }

        /**
         * Every stop path goes through here, so the cooldown starts whether the beam broke or ran
         * its full length. The message is always shown in red.
         */
        private void endBeam(String message) {
            Messages.trim(this.player, "Coast", ChatColor.RED, message);
            this.listener.state.beamTasks.remove(this.casterId);
            CoastListener.setCooldown(this.listener.state.beamCooldownEnds, this.casterId, this.listener.state.beamCooldownTicks);
            cancel();
        }

        BeamTask(CoastListener listener, Player player, LivingEntity target, UUID casterId) {
            this.player = player;
            this.target = target;
            this.casterId = casterId;
            this.listener = listener;
        }
    }
