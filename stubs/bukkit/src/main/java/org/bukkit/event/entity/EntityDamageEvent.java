// Stand-in for the Bukkit API (written from the plug-in's calls): an entity is about to take damage; its HandlerList also carries EntityDamageByEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancelled;
    private double damage;
    private final DamageCause cause;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    /** No armour or effects reduce damage here, so this is the damage itself. */
    public double getFinalDamage() { return damage; }
    public DamageCause getCause() { return cause; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }

    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, MAGIC, LIGHTNING, POISON, WITHER, STARVATION, KILL, CUSTOM }
}
