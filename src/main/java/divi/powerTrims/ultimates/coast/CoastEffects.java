package divi.powerTrims.ultimates.coast;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.util.Transformation;

/**
 * Shared holder for the coast ultimate's plugin and config, used by the coast animation tasks.
 */
public final class CoastEffects {
    final PowerTrimss plugin;
    final CoastUltData config;

    public CoastEffects(PowerTrimss plugin, CoastUltData config) {
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * Draws a trident, prongs down, high enough above the location that ExplosionTask's drop of
     * 16.5 blocks lands it there; onImpact runs after the explosion.
     */
    void tridentStrike(Location location, Runnable onImpact) {
        Location origin = location.clone().add(0, 16.5, 0);
        List<BlockDisplay> blocks = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            // three prongs two blocks tall, joined by the crossbar above them
            if (x % 2 == 0) {
                spawnBlock(origin.clone().add(x - 0.5, 0, -0.5), Material.PRISMARINE, blocks);
                spawnBlock(origin.clone().add(x - 0.5, 1, -0.5), Material.PRISMARINE, blocks);
            }
            spawnBlock(origin.clone().add(x - 0.5, 2, -0.5), Material.PRISMARINE, blocks);
        }
        for (int y = 3; y <= 6; y++) {
            spawnBlock(origin.clone().add(-0.5, y, -0.5), Material.PRISMARINE, blocks);
        }
        new ExplosionTask(blocks, location, onImpact, origin).runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * The bubble transformation around the player; onDone runs when it ends.
     */
    void playTransformation(Runnable onDone, Player player) {
        new BubbleColumnTask(this, onDone, player.getLocation(), config.activationAnimationRadius, player).runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Spawns a full-size display of the given material and adds it to the caller's list. The
     * caller then owns its removal.
     */
    static void spawnBlock(Location location, Material type, List<BlockDisplay> blocks) {
        BlockDisplay block = location.getWorld()
                .spawn(location, BlockDisplay.class, display -> {
                    display.setBlock(type.createBlockData());

                    Transformation transform = display.getTransformation();
                    transform.getScale().set(1.0f);
                    display.setTransformation(transform);
                });
        blocks.add(block);
    }
}
