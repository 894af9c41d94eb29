package divi.powerTrims.ultimates.silence;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs for up to 100 ticks before starting the ritual, stopping early once the player's id leaves
 * data.transforming.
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
        if (player.isOnline() && owner.data.transforming.contains(player.getUniqueId()) && tick < 100) {
            if (tick % 10 == 0) {
                // The offset spans plus or minus twice lightningSpread on each axis; lightningSpread 3 gives plus or
                // minus 6 blocks.
                double dx = (owner.random.nextDouble() - 0.5) * owner.data.lightningSpread * 4;
                double dz = (owner.random.nextDouble() - 0.5) * owner.data.lightningSpread * 4;
                world.strikeLightningEffect(player.getLocation().clone().add(dx, 0, dz));
            }

            if (tick % 4 == 0) {
                SculkEffects.lookAtPlayer(player);
            }

            tick++;
        } else {
            // The ritual starts on timeout, and also on early removal from transforming if the player is
            // still online.
            if (player.isOnline()) {
                owner.playRitual(player);
            }

            cancel();
        }
    }
}
