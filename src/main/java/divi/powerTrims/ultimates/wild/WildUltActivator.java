/*
 * Plays the intro animation of the wild ultimate and then starts the form. activate fires a
 * cancellable TrimUltimateActivateEvent; if the event goes through, it marks the player in
 * config.activating and places leaf BlockDisplays at random points on a sphere around the player.
 * A timer then runs each tick for 20 ticks, pulling the blocks toward the player's current
 * position while they swirl and shrink, with particles and sounds along the way. At the end the
 * blocks are removed, and the form starts through the listener only if the player is online and
 * still in the activating set.
 */
package divi.powerTrims.ultimates.wild;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

/**
 * Plays the leaf-swirl intro for the wild ultimate and then hands off to WildAbilityListener.startWildForm.
 */
public final class WildUltActivator {
    private final PowerTrimss plugin;
    final WildAbilityListener listener;
    private final NamespacedKey key;
    final WildUltData config;
    /**
     * Supplies the random sphere angles for the starting position of each block.
     */
    private final Random random = new Random();

    public WildUltActivator(PowerTrimss plugin, WildAbilityListener listener, WildUltData config, NamespacedKey key) {
        this.plugin = plugin;
        this.listener = listener;
        this.config = config;
        this.key = key;
    }

    public final void activate(Player player) {
        TrimUltimateActivateEvent event = new TrimUltimateActivateEvent(player, TrimPattern.WILD, "Wild");
        Bukkit.getPluginManager().callEvent(event);
        // When a listener cancels the event, nothing is spawned and the player is never put into
        // the activating set.
        if (event.isCancelled()) return;
        UUID uuid = player.getUniqueId();
        // The player is marked before the animation starts, so anything that removes the entry
        // during the next 20 ticks stops the handoff at the end.
        config.activating.add(uuid);

        World world = player.getWorld();
        // One block above the feet. It is fixed for the whole animation and used for the final
        // particles, while the blocks chase a target that is read again each tick.
        Location center = player.getLocation().add(0, 1.0, 0);

        // Create swirling animation: spawn blocks on a sphere around the player
        List<BlockDisplay> displays = new ArrayList<>();
        double radius = config.activationAnimationRadius;
        int blockCount = config.activationBlockCount;
        float scale = (float) config.activationBlockScale;

        // Each block's offset comes from spherical coordinates, so it always lies at distance
        // radius from center. For example, phi = π/2 and theta = 0 give (radius, 0, 0), a point
        // level with center on the +x side.
        for (int i = 0; i < blockCount; i++) {
            double theta = random.nextDouble() * 2 * Math.PI;
            double phi = random.nextDouble() * Math.PI;

            double x = radius * Math.sin(phi) * Math.cos(theta);
            double y = radius * Math.cos(phi);
            double z = radius * Math.sin(phi) * Math.sin(theta);

            Location spawnLoc = center.clone().add(x, y, z);

            BlockDisplay display = world.spawn(spawnLoc, BlockDisplay.class, d -> {
                d.setBlock(Material.JUNGLE_LEAVES.createBlockData());
                Transformation transform = d.getTransformation();
                // Blocks start at the configured scale; later ticks shrink them from this value.
                transform.getScale().set(scale);
                d.setTransformation(transform);
            });

            displays.add(display);
        }

        // Initial activation sound
        world.playSound(center, Sound.BLOCK_AZALEA_LEAVES_BREAK, 2.0f, 0.8f);
        world.playSound(center, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.5f, 1.2f);

        // Animate blocks swirling in
        new BukkitRunnable() {
            private int tick = 0;
            private double angle = 0;

            @Override
            public void run() {
                // After 20 animated ticks (tick 0 to 19) the 21st run ends the animation. It also
                // ends at once if the player goes offline.
                if (!player.isOnline() || tick >= 20) {
                    // Dramatic finish and cleanup
                    for (BlockDisplay display : displays) {
                        // Displays that are already gone are skipped, so only live ones leave a
                        // particle burst and are removed.
                        if (display.isValid()) {
                            // Final burst of particles
                            world.spawnParticle(Particle.COMPOSTER, display.getLocation(), 8, 0.1, 0.1, 0.1, 0.05);
                            display.remove();
                        }
                    }

                    // When the player is offline, the displays are still removed, but no end
                    // effects play and the form is not started.
                    if (player.isOnline()) {
                        // Final powerful effect
                        world.playSound(player.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 2.0f, 0.8f);
                        world.playSound(player.getLocation(), Sound.BLOCK_MOSS_BREAK, 2.0f, 0.6f);
                        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1.0f);
                        world.spawnParticle(Particle.HAPPY_VILLAGER, center, 100, 2.0, 2.0, 2.0, 0.2);
                        world.spawnParticle(Particle.COMPOSTER, center, 80, 1.5, 1.5, 1.5, 0.15);
                        world.spawnParticle(Particle.ENCHANT, center, 50, 1.0, 1.0, 1.0, 0.5);

                        // The ultimate only starts if the player is still online and still
                        // transforming (armour removal cancels it) when the animation ends.
                        if (config.activating.remove(uuid)) listener.startWildForm(player);
                    }
                    // Cancelling the timer makes this the last run.
                    cancel();
                    return;
                }

                // Goes from 0.0 at tick 0 to 0.95 at tick 19, and every speed, swirl, scale and
                // pitch value depends on it.
                double progress = tick / 20.0;
                // The target is read again every tick, so the blocks follow a player who moves.
                Location targetLoc = player.getLocation().add(0, 1.0, 0);
                // The swirl phase grows by π/4 per tick, so it makes a full turn every 8 ticks.
                angle += Math.PI / 4;


                for (int i = 0; i < displays.size(); i++) {
                    BlockDisplay display = displays.get(i);
                    if (!display.isValid()) continue;

                    Location currentLoc = display.getLocation();
                    Vector toTarget = targetLoc.toVector().subtract(currentLoc.toVector());

                    // Check if block reached target
                    if (toTarget.length() < 0.3) {
                        // Block absorbed into player - visual effect
                        world.spawnParticle(Particle.COMPOSTER, currentLoc, 3, 0.1, 0.1, 0.1, 0.02);
                    } else {
                        // Swirl toward player with increasing speed
                        Vector direction = toTarget.normalize();
                        // The pull speed in blocks per tick rises from 0.15 at tick 0 to 0.15 +
                        // 0.95 × 0.25 = 0.3875 at tick 19.
                        double speedMultiplier = 0.15 + (progress * 0.25);
                        Vector velocity = direction.multiply(speedMultiplier);

                        // The swirl strength falls from 0.1 at tick 0 to 0.005 at tick 19, so the
                        // paths straighten out toward the end.
                        double swirlAmount = 0.1 * (1 - progress); // Less swirl as it gets closer
                        // Spreads the blocks evenly around the swirl circle by their index. With
                        // 25 blocks, each block's phase is 2π/25 from the next.
                        double angleOffset = angle + (i * Math.PI * 2 / displays.size());
                        // The vertical part turns at half the angle and half the strength, giving
                        // a gentle bob next to the horizontal circle.
                        Vector swirl = new Vector(
                                Math.cos(angleOffset) * swirlAmount,
                                Math.sin(angleOffset * 0.5) * swirlAmount * 0.5,
                                Math.sin(angleOffset) * swirlAmount
                        );
                        velocity.add(swirl);

                        // Move block
                        Location newLoc = currentLoc.add(velocity);
                        display.teleport(newLoc);

                        // Shrink block as it approaches
                        Transformation transform = display.getTransformation();
                        // The scale comes from progress, not distance. At tick 10 it is 0.75 × the
                        // configured scale and at tick 19 it is 0.525 ×.
                        float newScale = (float) (config.activationBlockScale * (1.0 - (progress * 0.5)));
                        transform.getScale().set(newScale);
                        display.setTransformation(transform);
                    }
                }

                // Spawn particles around the target
                if (tick % 4 == 0) {
                    // Particles appear every 4th tick, at ticks 0, 4, 8, 12 and 16.
                    world.spawnParticle(Particle.COMPOSTER, targetLoc, 3, 0.5, 0.5, 0.5, 0.02);
                }

                // Sound effects as blocks approach
                if (tick % 5 == 0) {
                    // This plays on ticks 0, 5, 10 and 15, with the pitch rising 1.0, 1.125, 1.25,
                    // 1.375.
                    float pitch = 1.0f + (float) (progress * 0.5);
                    world.playSound(targetLoc, Sound.BLOCK_AZALEA_LEAVES_HIT, 1.0f, pitch);
                }

                // The counter goes up only after the work of the tick, so the first run animates
                // with tick 0.
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
}
