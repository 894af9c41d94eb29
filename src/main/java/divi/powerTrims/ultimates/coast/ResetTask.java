/*
 * One-shot delayed task from activateUlt that ends the deity form when its time runs out. endForm
 * does nothing for a player who has already left the form.
 */
package divi.powerTrims.ultimates.coast;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class ResetTask extends BukkitRunnable {
        private Player player;

        private CoastListener listener;

        @Override
        public final void run() {
            listener.endForm(player);
        }

        ResetTask(CoastListener listener, Player player) {
            this.player = player;
            this.listener = listener;
        }
    }
