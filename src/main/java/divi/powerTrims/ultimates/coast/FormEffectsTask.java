/*
 * Keeps the deity form's water effects on the player. Each run, scheduled every 20 ticks by
 * activateUlt, gives 40 ticks of conduit power, dolphin's grace and water breathing. The 20 extra
 * ticks of overlap mean the effects never lapse between runs. The task cancels itself once the
 * player leaves state.inDeityForm or is no longer valid.
 */
package divi.powerTrims.ultimates.coast;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

final class FormEffectsTask extends BukkitRunnable {

        private Player player;

        private CoastListener listener;

        @Override
        public final void run() {
            if (!listener.state.inDeityForm.contains(this.player.getUniqueId()) || !this.player.isValid()) {
                cancel();
                return;
            }
            this.player.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, 40, 0, false, false, true));
            this.player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 40, 0, false, false, true));
            this.player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 40, 0, false, false, true));
        }

        FormEffectsTask(CoastListener listener, Player player) {
            this.player = player;
            this.listener = listener;
        }
    }
