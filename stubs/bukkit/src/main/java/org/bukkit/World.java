// Stand-in for the Bukkit API (written from the plug-in's calls): a flat world: STONE at y <= 63, AIR above, unless set; entities kept in a list.
// No physics; sounds and particles do nothing.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    private static final int MIN_Y = -64, MAX_Y = 319;
    private static final BlockData STONE = Material.STONE.createBlockData(), AIR = Material.AIR.createBlockData();

    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    /**
     * The spawn is fixed here, one block above the stone surface; in Bukkit the spawn is stored
     * per world and can be set.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /** Block data at a position (used by Block). */
    public BlockData getBlockData(int x, int y, int z) {
        BlockData d = blocks.get(List.of(x, y, z));
        return d != null ? d.clone() : y <= 63 && y >= MIN_Y ? STONE.clone() : AIR.clone();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        if (y < MIN_Y || y > MAX_Y) return;
        blocks.put(List.of(x, y, z), data.clone());
    }

    /** The highest non-air block's y (MIN_Y - 1 over the void). */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_Y; y >= MIN_Y; y--) if (!getBlockData(x, y, z).getMaterial().isAir()) return y;
        return MIN_Y - 1;
    }

    public int getHighestBlockYAt(Location l) { return getHighestBlockYAt(l.getBlockX(), l.getBlockZ()); }
    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }
    public Block getHighestBlockAt(Location l) { return getHighestBlockAt(l.getBlockX(), l.getBlockZ()); }

    public <T extends Entity> T spawn(Location location, Class<T> clazz) { return spawn(location, clazz, null); }

    /** The function runs before the entity joins the world. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        T e;
        try {
            e = clazz.getConstructor(Location.class).newInstance(location.clone());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        if (function != null) function.accept(e);
        addEntity(e);
        return e;
    }

    /** An item entity holding a copy of the stack. */
    public Item dropItem(Location location, ItemStack item) { return spawn(location, Item.class, i -> i.setItemStack(item)); }

    /** Adds an entity made elsewhere (joining players). */
    public void addEntity(Entity e) { if (!entities.contains(e)) entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Entities whose bounding box meets the box of half-sizes x, y, z around the location. */
    public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities)
            if (e.overlaps(l.getX() - x, l.getY() - y, l.getZ() - z, l.getX() + x, l.getY() + y, l.getZ() + z)) list.add(e);
        return list;
    }

    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        return rayTraceBlocks(start, direction, maxDistance, FluidCollisionMode.NEVER);
    }

    /** Walks the ray in small steps to the first solid block (or fluid, unless NEVER). */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluids) {
        // A zero-length direction gives null here, where Bukkit throws IllegalArgumentException.
        if (direction.lengthSquared() == 0) return null;
        Vector dir = direction.clone().normalize(), pos = start.toVector();
        // The ray is sampled every 0.05 blocks, so a hit point can lie up to 0.05 inside the block
        // and a corner thinner than a step can be passed; Bukkit traces exactly to the block face.
        for (double t = 0; t <= maxDistance; t += 0.05) {
            Vector p = pos.clone().add(dir.clone().multiply(t));
            Block b = getBlockAt((int) Math.floor(p.getX()), (int) Math.floor(p.getY()), (int) Math.floor(p.getZ()));
            Material m = b.getType();
            // Only the material is known, so any mode other than NEVER stops at every water or
            // lava block, whereas Bukkit's SOURCE_ONLY skips flowing fluid.
            boolean fluid = m == Material.WATER || m == Material.LAVA;
            if (m.isSolid() || (fluid && fluids != FluidCollisionMode.NEVER)) return new RayTraceResult(p, b);
        }
        return null;
    }

    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance) {
        return rayTraceEntities(start, direction, maxDistance, null);
    }

    /** The nearest entity box the ray enters within maxDistance. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter) {
        // A zero-length direction gives null here, where Bukkit throws IllegalArgumentException.
        if (direction.lengthSquared() == 0) return null;
        Vector dir = direction.clone().normalize(), pos = start.toVector();
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        for (Entity e : getEntities()) {
            if (filter != null && !filter.test(e)) continue;
            double t = e.rayHit(pos, dir);
            if (t >= 0 && t <= maxDistance && t < bestT) {
                bestT = t;
                best = e;
            }
        }
        return best == null ? null : new RayTraceResult(pos.clone().add(dir.multiply(bestT)), best);
    }

    /**
     * The strike never joins the entity list here, unlike Bukkit, where the effect-only strike is
     * a world entity.
     */
    public LightningStrike strikeLightningEffect(Location location) { return new LightningStrike(location); }

    public void playSound(Location location, Sound sound, float volume, float pitch) { }
    public void spawnParticle(Particle particle, Location location, int count) { }
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) { }
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) { }
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) { }
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) { }
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) { }
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) { }

    @Override public String toString() { return name; }
}
