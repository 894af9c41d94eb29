package divi.powerTrims.else_.do_;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs for up to 100 ticks before starting the ritual, stopping early once the player's id leaves
 * data.super_.
 */
final class LightningTask extends BukkitRunnable {
    LightningTask(SculkEffects effects, Player target, World targetWorld) {
        player = target;
        world = targetWorld;
        owner = effects;
    }
    private int tick = 0;
    private Player player;
    private World world;
    private SculkEffects owner;

    public final void run() {
        if (player.isOnline() && owner.data.super_.contains(player.getUniqueId()) && tick < 100) {
            if (tick % 10 == 0) {
                // The offset spans plus or minus twice final_ on each axis; final_ 3 gives plus or
                // minus 6 blocks.
                double dx = (owner.random.nextDouble() - 0.5) * owner.data.final_ * 4;
                double dz = (owner.random.nextDouble() - 0.5) * owner.data.final_ * 4;
                world.strikeLightningEffect(player.getLocation().clone().add(dx, 0, dz));
            }

            if (tick % 4 == 0) {
                SculkEffects.lookAtPlayer(player);
            }

            tick++;
        } else {
            // The ritual starts on timeout, and also on early removal from super_ if the player is
            // still online.
            if (player.isOnline()) {
                owner.playRitual(player);
            }

            cancel();
        }
    }
}
