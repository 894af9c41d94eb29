package divi.powerTrims.else_.if_;

import divi.powerTrims.PowerTrimss;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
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
