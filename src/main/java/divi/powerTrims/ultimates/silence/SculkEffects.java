/*
 * Runs the sculk ritual for one player. Sculk block displays are spawned around the player, and a
 * per-tick task kept in ritualTasks gathers them into a shape while spawned sculk veins are pulled
 * into the player. The task then hands over to handler.onRitualEnd. It keeps running only while
 * the player is online, listed in transforming and below the duration. The same random also feeds
 * the lightning, spread and magma tasks, and restoreBlocks puts back the blocks recorded in
 * replacedBlocks.
 */
package divi.powerTrims.ultimates.silence;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

public final class SculkEffects {
    final PowerTrimss plugin;
    final SilenceListener handler;
    final SilenceUltData data;
    final Random random = new Random();

    public SculkEffects(PowerTrimss plugin, SilenceListener handler, SilenceUltData data) {
        this.plugin = plugin;
        this.handler = handler;
        this.data = data;
    }

    public final void playRitual(Player player) {
        UUID playerId = player.getUniqueId();
        // ritualSeconds is read as seconds; at 20 ticks per second, 5 gives a 100-tick ritual.
        int duration = data.ritualSeconds * 20;

        // spawned holds the moving veins. displays holds the shape blocks at the same index as
        // offsets, which the ritual loop relies on when pairing them.
        ArrayList<BlockDisplay> spawned = new ArrayList<>();
        List<BlockDisplay> displays = new ArrayList<>();
        List<Vector> offsets = new ArrayList<>();
        // sphere of points centred above the rings
        for(int i = 0; i < 14; ++i) {
            double azimuth = Math.PI * 2 * i / 14;

            // Seven elevation steps start at the bottom pole and stop short of the top, on a
            // sphere of radius 0.7 lifted to height 2.1.
            for(int j = 0; j < 14 / 2; ++j) {
                double elevation = Math.PI * j / (14 / 2.0) - (Math.PI / 2);
                double y = Math.sin(elevation) * 0.7F;
                double r = Math.cos(elevation) * 0.7F;
                double x = Math.cos(azimuth) * r;
                double z = Math.sin(azimuth) * r;
                offsets.add(new Vector(x, y + 2.1F, z));
            }
        }
        for(float y = 0.2F; y < 1.4F; y += 0.3F) {
            for(int i = 0; i < 14; ++i) {
                double angle = Math.PI * 2 * i / 14;
                double x = Math.cos(angle) * 0.6F;
                double z = Math.sin(angle) * 0.6F;
                offsets.add(new Vector(x, y, z));
            }
        }
        // mirrored small rings on both sides
        for(float y = 0.4F; y < 1.2F; y += 0.4F) {
            for(int i = 0; i < 14 / 2; ++i) {
                double angle = Math.PI * 2 * i / (14 / 2.0);
                double x = 0.85F + Math.cos(angle) * 0.25;
                offsets.add(new Vector(x, y, Math.sin(angle) * 0.25));
                offsets.add(new Vector(-x, y, Math.sin(angle) * 0.25));
            }
        }

        for (Vector offset : offsets) {
            // Displays start at three times their offset and at scale 0.01, so they begin spread
            // out and nearly invisible before the ritual pulls them in.
            Location loc = player.getLocation().clone().add(offset.clone().multiply(3));
            displays.add(player.getWorld().spawn(loc, BlockDisplay.class, disp -> {
                disp.setBlock(Material.SCULK.createBlockData());
                Transformation t = disp.getTransformation();
                t.getScale().set(0.01f);
                disp.setTransformation(t);
            }));
        }

        // The timer runs every tick from the first, and the map keeps this task under the player's
        // id until the run ends.
        data.ritualTasks.put(playerId, new BukkitRunnable() {
            private int tick = 0;
            private double angle = 0.0;
            private double radius = 12.0;
            public final void run() {
                // A duration of zero or less fails this test at once, so the ritual ends on its
                // first run.
                if (player.isOnline() && data.transforming.contains(playerId) && tick < duration) {
                    World world = player.getLocation().getWorld();
                    Location origin = player.getLocation();
                    double progress = (double) tick / duration;

                    if (tick % 4 == 0) {
                        lookAtPlayer(player);
                    }

                    // formFactor rises from 0 toward 1 along a sine curve; halfway through it is
                    // about 0.71, so the shape's size and the display scale of up to 0.4 grow fast
                    // early and level off.
                    double formFactor = Math.sin(progress * Math.PI / 2);
                    for (int i = 0; i < displays.size(); i ++) {
                        BlockDisplay v = displays.get(i);
                        if (!v.isValid()) continue;

                        Vector targetRelPos = offsets.get(i).clone().multiply(formFactor);

                        // Each tick a display covers 15 percent of its remaining gap to the
                        // target, so it eases in rather than snapping, and the target follows the
                        // player as they move.
                        Vector moveVec = player.getLocation().clone().add(targetRelPos).toVector().subtract(v.getLocation().toVector()).multiply(0.15);
                        v.teleport(v.getLocation().add(moveVec));

                        Transformation t = v.getTransformation();
                        t.getScale().set((float)(0.4F * formFactor));
                        v.setTransformation(t);
                    }

                    angle += 0.2617993877991494;
                    // Veins spawn on a circle shrinking from 12 blocks to 0; at progress 0.5 it is
                    // 6 blocks.
                    double spawnDist = radius * (1.0 - progress);

                    // Every second tick ten veins are placed evenly round the circle, each
                    // jittered by up to half a radian and two blocks vertically; spawning stops
                    // ten ticks before the end.
                    if (tick % 2 == 0 && tick < duration - 10) {
                        for (int i = 0; i < 10; i++) {
                            double a = (Math.PI * 2 / 10) * i + angle + (random.nextDouble() - 0.5);
                            Location sLoc = origin.clone().add(Math.cos(a) * spawnDist, (random.nextDouble() - 0.5) * 4, Math.sin(a) * spawnDist);
                            BlockDisplay v = world.spawn(sLoc, BlockDisplay.class, disp -> {
                                disp.setBlock(Material.SCULK_VEIN.createBlockData());
                                Transformation t = disp.getTransformation();

                                t.getScale().set(0.1f + (float)random.nextDouble() * 0.2f);
                                disp.setTransformation(t);
                            });
                            spawned.add(v);
                        }
                    }

                    // pull the veins toward the player's eyes and absorb them on arrival
                    spawned.removeIf(v -> {
                        if (!v.isValid()) return true;
                        Vector dir = player.getEyeLocation().toVector().subtract(v.getLocation().toVector()).normalize();
                        // Vein speed grows from 0.4 to 1.6 blocks per tick with progress, and a
                        // vein whose squared distance to the eyes is below 1.5 (about 1.22 blocks)
                        // is removed with a soul particle.
                        v.teleport(v.getLocation().add(dir.multiply(0.4 + progress * 1.2)));

                        if (v.getLocation().distanceSquared(player.getEyeLocation()) < 1.5) {
                            world.spawnParticle(Particle.SCULK_SOUL, v.getLocation(), 1, 0, 0, 0, 0);
                            v.remove(); return true;
                        }
                        return false;
                    });

                    if (tick % 12 == 0) world.playSound(origin, Sound.ENTITY_WARDEN_HEARTBEAT, 2.0f, 0.5f + (float) progress * 1.5f);

                    // The subtitle stays for 2 ticks and is resent every tick; since tick stays
                    // below duration it shows at most 99 percent.
                    player.sendTitle("", ChatColor.DARK_AQUA + String.valueOf((int)(progress * 100)) + "%", 0, 2, 0);

                    tick ++;
                } else {
                    // The else branch runs on timeout, logout or leaving transforming; the handler call
                    // needs the player online, but every display is still removed and the map entry
                    // dropped.
                    if (player.isOnline()) handler.onRitualEnd(player);
                    spawned.forEach(Entity::remove);
                    displays.forEach(Entity::remove);
                    data.ritualTasks.remove(playerId);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L));
    }

    /**
     * Turns each non-spectator player other than the given one within a 30-block box to face the
     * given player's eyes, keeping their position, and gives 40 ticks of Darkness without
     * particles; callers repeat this every 4 ticks.
     */
    static void lookAtPlayer(Player player) {
        Location pLoc = player.getEyeLocation();
        for (Entity e : player.getWorld().getNearbyEntities(pLoc, 30.0D, 30.0D, 30.0D)) {
            if (e instanceof Player) {
                Player target = (Player) e;
                if (target.equals(player) || target.getGameMode() == GameMode.SPECTATOR) continue;
                Vector dir = pLoc.toVector().subtract(target.getEyeLocation().toVector()).normalize();
                Location dest = target.getLocation();
                dest.setDirection(dir);
                target.teleport(dest);
                target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 40, 0, true, false));
            }
        }
    }

    /**
     * Ids are copied first because entries are removed from replacedBlocks during the loop.
     */
    public final void restoreBlocks() {
        for (UUID pId : new HashSet<>(data.replacedBlocks.keySet())) {
            Map<Location, BlockData> map = data.replacedBlocks.remove(pId);
            if (map != null) {
                for (Map.Entry<Location, BlockData> entry : map.entrySet()) {
                    // Locations in unloaded worlds are skipped; the particle appears just above
                    // the restored block's centre.
                    if (entry.getKey().isWorldLoaded()) {
                        entry.getKey().getBlock().setBlockData(entry.getValue());
                        entry.getKey().getWorld().spawnParticle(Particle.SCULK_SOUL, entry.getKey().clone().add(0.5, 1.1, 0.5), 1);
                    }
                }
            }
        }
    }
}
