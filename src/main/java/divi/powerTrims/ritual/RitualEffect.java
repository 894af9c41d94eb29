/*
 * Builds and animates a ritual scene made of display entities and particles around a point:
 * spawn() creates every entity, records it in shared lists and starts a per-tick task that moves,
 * rotates and pulses those entities; cleanup() cancels that task and removes everything it
 * recorded. The entities, displays and blockDisplays lists are the state shared between spawning,
 * animation and teardown. Callers are expected to call spawn() first, then updateCountdown() any
 * number of times, and finally cleanup(). The trims array must hold at most four stacks, one per
 * height in yOffsets.
 */
package divi.powerTrims.ritual;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;

public final class RitualEffect {

    private final PowerTrimss plugin;
    /**
     * Stored 0.2 blocks above a clone of the caller's location, so the caller's Location object is
     * left unchanged.
     */
    final Location center;
    private final ItemStack[] trims;
    private final List<ItemStack> items;

    private BukkitTask task;

    /**
     * Holds every spawned entity so cleanup() can remove them all; displays holds only the
     * orbiting items, and blockDisplays holds only the pillar tops.
     */
    final List<Entity>       entities      = new ArrayList<>();
    final List<Display>      displays      = new ArrayList<>();
    final List<BlockDisplay> blockDisplays = new ArrayList<>();

    private ArmorStand armorStand;

    public RitualEffect(PowerTrimss plugin, Location center, ItemStack[] trims, List<ItemStack> items) {
        this.plugin = plugin;
        this.center = center.clone().add(0, 0.2, 0);
        this.trims  = trims;
        this.items  = items;
    }

    public final void spawn() {
        World w = center.getWorld();

        // The invisible, gravity-free stand 5.5 blocks up exists only to show its custom name as a
        // floating label, which updateCountdown() rewrites.
        armorStand = w.spawn(center.clone().add(0, 5.5, 0), ArmorStand.class, a -> {
            a.setInvisible(true);
            a.setGravity(false);
            a.setInvulnerable(true);
            a.setCustomNameVisible(true);
        });
        entities.add(armorStand);

        BlockDisplay base = w.spawn(center.clone(), BlockDisplay.class, d -> {
            d.setBlock(Material.CRYING_OBSIDIAN.createBlockData());
            d.setBrightness(new Display.Brightness(15, 15));
            var t = d.getTransformation();
            t.getScale().set(0.8f, 0.3f, 0.8f);
            t.getLeftRotation().identity();
            d.setTransformation(t);
        });
        entities.add(base);

        spawnPillar(center.clone().add(7, 0, 0));
        spawnPillar(center.clone().add(-7, 0, 0));
        spawnPillar(center.clone().add(0, 0, 7));
        spawnPillar(center.clone().add(0, 0, -7));

        // Index i of trims is stacked at yOffsets[i], so a fifth trim would raise an
        // index-out-of-bounds error.
        float[] yOffsets = {2.5f, 2.0f, 1.5f, 1.0f};
        for (int i = 0; i < trims.length; i++) {
            final int ii = i;
            ItemDisplay armor = w.spawn(
                    center.clone().add(0, yOffsets[i], 0),
                    ItemDisplay.class,
                    d -> {
                        d.setItemStack(trims[ii]);
                        d.setBrightness(new Display.Brightness(15, 15));
                        var t = d.getTransformation();
                        t.getScale().set(1.2f);
                        d.setTransformation(t);
                    });
            entities.add(armor);
        }

        // The first half of the items, rounding up, go on the outer ring; for example, 5 items
        // give half = 3, so indices 0–2 are outer and 3–4 are inner.
        int half = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            ItemStack item = items.get(i);
            boolean outer = i < half;
            double radius = outer ? 6.0 : 3.5;
            double yOff   = outer ? 2.2 : 1.7;

            // Every item starts at the +x point of its ring; the first tick's updateInnerItems()
            // teleports each one to its evenly spaced slot.
            Location loc  = center.clone().add(radius, yOff, 0);
            Display display;

            if (item.getType().isBlock()) {
                float scale = 0.4f;
                display = w.spawn(loc, BlockDisplay.class, d -> {
                    d.setBlock(item.getType().createBlockData());
                    var t = d.getTransformation();
                    t.getScale().set(scale);
                    t.getLeftRotation().identity();
                    d.setTransformation(t);
                });
            } else {
                float scale = 0.6f;
                display = w.spawn(loc, ItemDisplay.class, d -> {
                    d.setItemStack(item);
                    var t = d.getTransformation();
                    t.getScale().set(scale);
                    d.setTransformation(t);
                });
            }
            display.setBrightness(new Display.Brightness(15, 15));
            displays.add(display);
            entities.add(display);
        }

        w.playSound(center, Sound.BLOCK_PORTAL_TRIGGER, 2.0f, 0.5f);
        w.playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1.5f, 0.7f);

        task = new BukkitRunnable() {

            private double angle = 0;
            private int ticks = 0;

            @Override
            public void run() {
                // The angle grows by π/100 per tick, so a full turn takes 200 ticks.
                angle += Math.PI / 100;

                spawnVortexParticles(angle);

                // This recomputes the same split that spawn() used, because displays has one entry
                // per item.
                updateInnerItems(angle, (displays.size() + 1) / 2);

                for (Entity e : entities) {
                    // Any item display holding armor is spun slowly the opposite way; this
                    // includes armor among the orbiting items, whose rotation from
                    // updateInnerItems() is then replaced.
                    if (e instanceof ItemDisplay d) {
                        ItemStack i = d.getItemStack();
                        if (i != null && isArmor(i.getType())) {
                            Transformation t = d.getTransformation();
                            t.getLeftRotation().set(new Quaternionf().rotateY((float) -angle * 0.5f));
                            d.setTransformation(t);
                        }
                    }
                }

                // Pulse the amethyst tops of the pillars
                for (BlockDisplay bd : blockDisplays) {
                    // Scale swings between 0.4 and 0.8; sin(angle*4) completes a cycle every 50
                    // ticks.
                    float scale = (float)(0.6 + Math.sin(angle * 4) * 0.2);
                    Transformation t = bd.getTransformation();
                    t.getScale().set(scale);
                    bd.setTransformation(t);
                }

                // The post-increment compares the old value, so the ambient sound plays on the
                // first tick and then every 100 ticks.
                if (ticks++ % 100 == 0)
                    w.playSound(center, Sound.BLOCK_PORTAL_AMBIENT, 0.5f, 0.8f);
            }

        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Adds an obsidian column 2.5 tall plus a glowing amethyst cap on top of it; only the cap goes
     * into blockDisplays, so only the cap pulses.
     */
    private void spawnPillar(Location base) {
        World w = base.getWorld();
        BlockDisplay pillar = w.spawn(base, BlockDisplay.class, d -> {
            d.setBlock(Material.OBSIDIAN.createBlockData());
            d.setBrightness(new Display.Brightness(10, 10));
            var t = d.getTransformation();
            t.getScale().set(0.6f, 2.5f, 0.6f);
            t.getLeftRotation().identity();
            d.setTransformation(t);
        });
        entities.add(pillar);

        BlockDisplay top = w.spawn(base.clone().add(0, 2.5, 0), BlockDisplay.class, d -> {
            d.setBlock(Material.AMETHYST_BLOCK.createBlockData());
            d.setBrightness(new Display.Brightness(15, 15));
            d.setGlowing(true);
            var t = d.getTransformation();
            t.getScale().set(0.6f);
            t.getLeftRotation().identity();
            d.setTransformation(t);
        });
        blockDisplays.add(top);
        entities.add(top);
    }

    private void spawnVortexParticles(double angle) {
        World w = center.getWorld();

        // Sixty red dust points on a 5.5-block circle turn forward with the angle, and the loop
        // below draws 60 soul-fire flames on a 4-block circle turning backward 1.2 times as fast.
        for (int i = 0; i < 60; i++) {
            double a = 2 * Math.PI * i / 60.0;
            double r = 5.5;
            double x = Math.cos(a + angle) * r;
            double z = Math.sin(a + angle) * r;
            Location l = center.clone().add(x, 0.1, z);
            w.spawnParticle(Particle.DUST, l, 1, 0, 0, 0, 0,
                    new Particle.DustOptions(Color.RED, 1.0f));
        }

        for (int i = 0; i < 60; i++) {
            double a = 2 * Math.PI * i / 60.0;
            double r = 4.0;
            double x = Math.cos(a - angle * 1.2) * r;
            double z = Math.sin(a - angle * 1.2) * r;
            w.spawnParticle(Particle.SOUL_FIRE_FLAME, center.clone().add(x, 0.15, z), 1, 0, 0, 0, 0);
        }
    }

    /**
     * half must match the split used in spawn(); an empty ring is never entered, so count is never
     * zero when it is divided by.
     */
    private void updateInnerItems(double angle, int half) {
        for (int i = 0; i < displays.size(); i++) {
            Display d = displays.get(i);

            // First half orbits on the outer ring, the rest on the inner ring in the opposite direction
            boolean outer = i < half;
            double radius = outer ? 6.0 : 3.5;
            double yOff   = outer ? 2.2 : 1.7;
            double speed  = outer ? 1.0 : -1.2;
            // Each ring is spaced by its own count; for example, 3 outer items sit 120° apart, and
            // 2 inner items sit 180° apart.
            int    idx    = outer ? i : (i - half);
            double count  = outer ? half : (displays.size() - half);

            double offset  = (Math.PI * 2 / count) * idx;
            double a       = offset + angle * speed;
            // Adding i to the phase staggers the ±0.15 vertical bob so items don't rise and fall
            // together.
            double bob     = Math.sin(angle * 2 + i) * 0.15;

            Location target = center.clone().add(radius * Math.cos(a), yOff + bob, radius * Math.sin(a));
            d.teleport(target);

            var t = d.getTransformation();
            t.getLeftRotation().set(new Quaternionf().rotateY((float) angle * 2.0f));
            d.setTransformation(t);
        }
    }

    /**
     * Armor is recognised only by the suffix of the material's name.
     */
    private static boolean isArmor(Material m) {
        String n = m.name();
        return n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
    }

    /**
     * The task is cancelled before removal so no later tick touches removed entities; if spawn()
     * never ran, task is null and the lists are empty.
     */
    public final void cleanup() {
        if (task != null) task.cancel();
        center.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);
        center.getWorld().spawnParticle(Particle.EXPLOSION, center.clone().add(0, 1.5, 0), 3, 0.5, 0.5, 0.5);
        entities.forEach(Entity::remove);
        entities.clear();
        displays.clear();
        blockDisplays.clear();
    }

    public final void updateCountdown(int seconds) {
        // Does nothing before spawn() or once the stand has been removed.
        if (armorStand != null && armorStand.isValid()) {
            String bar = "§4§l◆ §c§lRITUAL IN PROGRESS§4§l ◆ §f§l" + seconds + "s";
            armorStand.setCustomName(bar);
        }
    }
}
