// Stand-in for the Bukkit API (written from the plug-in's calls): an entity in a world. No physics: velocity is only stored.
// Bounding box: width x height standing on the location.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.util.Vector;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid;
    protected final Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed, gravity = true, invulnerable, glowing, customNameVisible;
    private String customName;
    protected boolean dead;

    /** Made by World#spawn (or, for players, by the server). */
    public Entity(Location location) { this(location, UUID.randomUUID()); }

    protected Entity(Location location, UUID uuid) {
        this.location = location.clone();
        this.uuid = uuid;
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public Server getServer() { return Bukkit.getServer(); }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }

    /**
     * Without a custom name this gives the stub's class name, not the entity type's name as Bukkit
     * does.
     */
    public String getName() { return customName != null ? customName : getClass().getSimpleName(); }

    public boolean teleport(Location to) { return teleport(to, TeleportCause.PLUGIN); }

    public boolean teleport(Location to, TeleportCause cause) {
        if (isDead()) return false;
        moveTo(to);
        return true;
    }

    /** Moves without any event (yaw and pitch come along). */
    protected void moveTo(Location to) {
        location.setX(to.getX());
        location.setY(to.getY());
        location.setZ(to.getZ());
        location.setYaw(to.getYaw());
        location.setPitch(to.getPitch());
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    /**
     * Entities that don't override these have a zero-size box here, so rayHit never hits them and
     * overlaps treats them as points; Bukkit gives each entity type its real size.
     */
    public double getHeight() { return 0; }
    public double getWidth() { return 0; }

    /** Standing on the top face of a solid block. */
    public boolean isOnGround() {
        // Worked out from the one block under the location, not from the server's collision state
        // as in Bukkit.
        double y = location.getY();
        int below = (int) Math.floor(y - 1e-3);
        Block b = getWorld().getBlockAt(location.getBlockX(), below, location.getBlockZ());
        return b.getType().isSolid() && y - (below + 1) < 1e-3;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        double w = getWidth() / 2;
        for (Entity e : getWorld().getEntities()) {
            if (e != this && e.overlaps(location.getX() - w - x, location.getY() - y, location.getZ() - w - z,
                    location.getX() + w + x, location.getY() + getHeight() + y, location.getZ() + w + z)) list.add(e);
        }
        return list;
    }

    /** Whether the bounding box meets the box given by its corners. */
    public boolean overlaps(double x1, double y1, double z1, double x2, double y2, double z2) {
        double w = getWidth() / 2, x = location.getX(), y = location.getY(), z = location.getZ();
        return x + w >= x1 && x - w <= x2 && y + getHeight() >= y1 && y <= y2 && z + w >= z1 && z - w <= z2;
    }

    /** Distance along the ray (unit direction) to where it enters the bounding box, or -1. */
    public double rayHit(Vector start, Vector dir) {
        double w = getWidth() / 2;
        if (w <= 0 || getHeight() <= 0) return -1;
        double[] min = { location.getX() - w, location.getY(), location.getZ() - w };
        double[] max = { location.getX() + w, location.getY() + getHeight(), location.getZ() + w };
        double[] s = { start.getX(), start.getY(), start.getZ() }, d = { dir.getX(), dir.getY(), dir.getZ() };
        double near = 0, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) {
                if (s[i] < min[i] || s[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - s[i]) / d[i], t2 = (max[i] - s[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return -1;
        }
        return near;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    public boolean isDead() { return dead || removed; }
    public boolean isValid() { return !isDead(); }

    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public void setGlowing(boolean flag) { glowing = flag; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }

    @Override public String toString() { return getClass().getSimpleName() + "#" + id + "(" + getName() + ")"; }
}
