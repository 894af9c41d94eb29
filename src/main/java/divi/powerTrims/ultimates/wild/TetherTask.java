package divi.powerTrims.ultimates.wild;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class TetherTask extends BukkitRunnable {
    private Player owner;
    private UUID ownerId;
    private int tick = 0;
    private WildAbilityListener listener;
    TetherTask(WildAbilityListener _listener, Player _owner, UUID _ownerId) {
        owner = _owner;
        ownerId = _ownerId;
        listener = _listener;
    }

    public final void run() {
        // The owner leaving Wild form stops tethering; endWildForm handles removing the displays.
        if (!owner.isOnline() || !listener.config.active.contains(ownerId)) {
            cancel();
            return;
        }
        
        Location center = owner.getLocation().add(0, 1, 0);
        double radius = listener.config.tetherRadius;
        
        // Get or create tether displays map for this owner
        Map<UUID, List<BlockDisplay>> displays = listener.config.displaysByOwner.computeIfAbsent(ownerId, k -> new ConcurrentHashMap<>());
        
        // Track which players are currently tethered
        Set<UUID> currentlyTethered = new HashSet<>();
        Set<LivingEntity> tetheredPlayers = new HashSet<>();
        
        // First, maintain tethers for already tethered players
        Set<LivingEntity> previousTethered = listener.config.affectedEntities.getOrDefault(ownerId, new HashSet<>());
        for (LivingEntity entity : previousTethered) {
            if (entity instanceof Player target && target.isOnline() && !target.isDead() && 
                target.getWorld().equals(owner.getWorld())) {
                currentlyTethered.add(target.getUniqueId());
                tetheredPlayers.add(target);
                
                double distance = target.getLocation().distance(center);
                
                // Always update visuals and pull for already tethered players
                listener.updateTetherVisuals(owner, target, displays, tick);
                WildAbilityListener.applyTetherPull(owner, target, distance);
                
                // Drain player's food every 5 runs
                if (tick % 5 == 0) {
                    int foodLevel = target.getFoodLevel();
                    if (foodLevel > 0) {
                        // Drain doubles while only one player is tethered
                        int sharedMultiplier = previousTethered.size() == 1 ? 2 : 1;
                        
                        // Example: foodDrainPerSecond = 1.5 with one target gives ceil(3.0) = 3 food drained.
                        int foodToDrain = (int) Math.ceil(listener.config.foodDrainPerSecond * sharedMultiplier);
                        int newFoodLevel = Math.max(0, foodLevel - foodToDrain);
                        target.setFoodLevel(newFoodLevel);
                        
                        // Transfer to owner
                        int ownerFood = owner.getFoodLevel();
                        // The caster gets the full drained amount even when the target had less,
                        // capped at 20.
                        int newOwnerFood = Math.min(20, ownerFood + foodToDrain);
                        owner.setFoodLevel(newOwnerFood);
                    }
                }
            }
        }
        
        // Then, check for new players within radius
        for (Entity entity : owner.getWorld().getNearbyEntities(center, radius, radius, radius)) {
            if (!entity.equals(owner) && entity instanceof Player target && !target.isDead()) {
                UUID targetUuid = target.getUniqueId();
                
                // Skip if already tethered
                if (currentlyTethered.contains(targetUuid)) {
                    continue;
                }
                
                // Allies are never tethered
                if (listener.relations != null && listener.relations.isTrusted(owner.getUniqueId(), target.getUniqueId())) {
                    continue;
                }
                
                currentlyTethered.add(targetUuid);
                tetheredPlayers.add(target);
                
                double distance = target.getLocation().distance(center);
                
                // Always update visuals and pull when a new player is added
                listener.updateTetherVisuals(owner, target, displays, tick);
                WildAbilityListener.applyTetherPull(owner, target, distance);
            }
        }
        
        // Clean up tethers for players no longer in range
        Set<UUID> toRemove = new HashSet<>(displays.keySet());
        toRemove.removeAll(currentlyTethered);
        // Displays for targets that left range or died are removed so no rope shows for a lost
        // tether.
        for (UUID uuid : toRemove) {
            WildAbilityListener.removeDisplays(displays, uuid);
        }
        
        // Update tethered entities set
        listener.config.affectedEntities.put(ownerId, tetheredPlayers);
        
        // Ambient particles every 5 runs
        if (tick % 5 == 0) {
            owner.getWorld().spawnParticle(Particle.COMPOSTER, center, 3, 0.3, 0.5, 0.3, 0.02);
        }
        tick++;
    }
}
