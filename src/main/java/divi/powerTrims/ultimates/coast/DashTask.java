/*
 * Checks for hits during a riptide dash and is run every tick by CoastListener.onSwapHands. Each
 * run sprays splash particles and deals state.dashDamage to living entities within 1.5 blocks of
 * the caster. It skips the caster, trusted players and anything already in the shared hitEntities
 * set. It stops once the caster is on the ground or after its eleventh damaging run.
 */
package divi.powerTrims.ultimates.coast;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class DashTask extends BukkitRunnable {

        private int ticks = 0;

        private Player player;

        private Set<UUID> hitEntities;

        private CoastListener listener;

        @Override
        public final void run() {
            // The post-increment lets the runs with ticks 0 to 10 proceed, which is 11 runs. The
            // ground check also applies on the very first run, in the same tick the dash starts.
            if (this.ticks++ > 10 || this.player.isOnGround()) {
                cancel();
                return;
            }
            this.player.getWorld().spawnParticle(Particle.SPLASH, this.player.getLocation(), 10, 0.5D, 0.5D, 0.5D, 0.1D);
            List<Entity> nearby = this.player.getNearbyEntities(1.5D, 1.5D, 1.5D);
            nearby.forEach(entity -> {
                if (!(entity instanceof LivingEntity) || entity.equals(this.player)) return;
                LivingEntity living = (LivingEntity)entity;
                if (this.hitEntities.contains(living.getUniqueId())) return;
                if (living instanceof Player otherPlayer) {
                    if (this.listener.relations.isTrusted(this.player.getUniqueId(), otherPlayer.getUniqueId())) return;
                }
                living.damage(this.listener.state.dashDamage, this.player);
                // Recorded after the damage, so later runs of this dash skip this entity.
                this.hitEntities.add(living.getUniqueId());
            });
        }

        DashTask(CoastListener listener, Player player, Set<UUID> hitEntities) {
            this.player = player;
            this.hitEntities = hitEntities;
            this.listener = listener;
        }
    }
