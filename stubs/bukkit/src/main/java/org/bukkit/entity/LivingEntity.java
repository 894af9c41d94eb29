// Stand-in for the Bukkit API (written from the plug-in's calls): an entity with health, attributes and potion effects.
// Damage fires EntityDamage(ByEntity)Event and is taken as given (no armour); at 0 health it dies.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health;
    private boolean invisible, riptiding;

    public LivingEntity(Location location) { this(location, UUID.randomUUID()); }

    protected LivingEntity(Location location, UUID uuid) {
        super(location, uuid);
        health = getMaxHealth();
    }

    public double getEyeHeight() { return getHeight() * 0.85; }

    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    /** Base values of a fresh entity (scale 1, max health 20). */
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute exists here with base 20, or 1 for SCALE, so even a movement speed reads
        // 20; Bukkit gives null for attributes the entity type lacks and real per-type defaults.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a == Attribute.SCALE ? 1.0 : 20.0));
    }

    protected void resetAttributes() { attributes.clear(); }

    protected double getMaxHealth() { return getAttribute(Attribute.MAX_HEALTH).getValue(); }

    protected double getScale() { return getAttribute(Attribute.SCALE).getValue(); }

    /** Never above the current max health. */
    public double getHealth() { return Math.min(health, getMaxHealth()); }

    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth())
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        this.health = health;
        if (health == 0 && !dead) die();
    }

    public void damage(double amount) { damage(amount, null); }

    public void damage(double amount, Entity source) {
        if (isDead() || isInvulnerable()) return;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || isDead()) return;
        setHealth(Math.max(0, getHealth() - Math.max(0, event.getFinalDamage())));
    }

    /** Health reached 0: a mob is gone (players override this). */
    protected void die() {
        // A mob's death fires no EntityDeathEvent here, unlike Bukkit.
        dead = true;
        getWorld().removeEntity(this);
    }

    /** Replaces an effect of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /** One server tick: effect durations run down (-1 lasts for ever). */
    public void tickEffects() {
        effects.replaceAll((t, e) -> e.getDuration() < 0 ? e
                : new PotionEffect(t, e.getDuration() - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles(), e.hasIcon()));
        effects.values().removeIf(e -> e.getDuration() == 0);
    }

    protected void clearEffects() { effects.clear(); }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setRiptiding(boolean riptiding) { this.riptiding = riptiding; }
}
