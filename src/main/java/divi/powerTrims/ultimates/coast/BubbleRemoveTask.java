/*
 * Removes one display entity when run, so a scheduled instance deletes it after a set delay.
 */
package divi.powerTrims.ultimates.coast;

import org.bukkit.entity.BlockDisplay;
import org.bukkit.scheduler.BukkitRunnable;

final class BubbleRemoveTask extends BukkitRunnable {
    private BlockDisplay display;
    BubbleRemoveTask(BlockDisplay display) { this.display = display; }
    @Override
    public void run() {
        display.remove();
    }
}
