package divi.powerTrims.ultimates.silence;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Spreads sculk outward one ring per tick, recording each replaced block's data in the player's
 * replacedBlocks map for restoreBlocks.
 */
final class SpreadTask extends BukkitRunnable {
    SpreadTask(SculkEffects effects, UUID id, Player target) {
        playerId = id;
        player = target;
        owner = effects;
    }
    private int radius = 0;
    private UUID playerId;
    private Player player;
    private SculkEffects owner;

    public final void run() {
        // Radius reaches sculkRadius inclusive, so the task runs sculkRadius plus one ticks unless the
        // player leaves or leaves transforming.
        if (owner.data.transforming.contains(playerId) && player.isOnline() && radius <= owner.data.sculkRadius) {
            Location center = player.getLocation();

            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // only the outer edge of the current square
                    if (Math.abs(x) >= radius || Math.abs(z) >= radius) {
                        Location candidate = center.clone().add(x, -1, z);
                        Location targetLoc = candidate.getWorld().getHighestBlockAt(candidate).getLocation();

                        // Corners of the square reach farther than sculkRadius, so this check trims the
                        // spread to a circle; it compares squared distances and includes height.
                        if (targetLoc.distanceSquared(center) > owner.data.sculkRadius * owner.data.sculkRadius) continue;

                        Material type = targetLoc.getBlock().getType();

                        if (!type.isAir() && type.isSolid() && type != Material.SCULK) {
                            Map<Location, BlockData> playerBlocks = owner.data.replacedBlocks.get(player.getUniqueId());

                            // Without a map for this player nothing changes; a location already
                            // recorded keeps its first saved data, so restoring brings back the
                            // pre-sculk block.
                            if (playerBlocks != null && !playerBlocks.containsKey(targetLoc)) {
                                playerBlocks.put(targetLoc, targetLoc.getBlock().getBlockData());

                                targetLoc.getBlock().setType(Material.SCULK);
                                targetLoc.getWorld().playSound(targetLoc, Sound.BLOCK_SCULK_SPREAD, 1.0f, 1.0f);

                                // About 15 percent of new sculk blocks get a temporary magma block
                                // on top, put back by MagmaTask.
                                if (owner.random.nextDouble() < 0.15) {
                                    Location upper = targetLoc.clone().add(0, 1, 0);
                                    Material previous = upper.getBlock().getType();
                                    upper.getBlock().setType(Material.MAGMA_BLOCK);
                                    new MagmaTask(owner, upper, previous).runTaskTimer(owner.plugin, 0L, 1L);
                                }
                            }
                        }
                    }
                }
            }

            radius++;
        } else {
            cancel();
        }
    }
}
