package divi.powerTrims.ultimates.wild;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.core.TrimUtil;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.shaded.armorequipevent.ArmorEquipEvent;
import divi.powerTrims.worldguard.WorldGuardHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Event listener for the Wild trim and its abilities.
 *
 * <p>This class handles server events (damage, teleportation, armor changes, hotbar swaps, ...),
 * hands ultimate activation to {@link WildUltActivator} and keeps runtime state in {@link WildUltData}.</p>
 *
 * <h3>Main lifecycle</h3>
 * <ol>
 *   <li>Shift + hotbar slot 1 with the Wild trim calls {@link WildUltActivator#activate(Player)}.</li>
 *   <li>The ultimate grants buffs and registers the player in {@link WildUltData#active}.</li>
 *   <li>Tether runs continuously and drains/transfers food.</li>
 *   <li>Hotbar slots 7/8/9 cast Slam/Trap/Toxin with cooldown checks.</li>
 *   <li>Expiry calls {@link #endWildForm(Player, boolean)} and full cleanup.</li>
 * </ol>
 */
public class WildAbilityListener implements Listener {

    private final PowerTrimss plugin;
    private final NamespacedKey trimKey;
    public final WildUltData config;
    private final WildUltActivator activator;
    final TrustManager relations;
    private final TrimConfig settings;

    /**
     * Build runtime collaborators and initialize their state owner references.
     */
    public WildAbilityListener(
            PowerTrimss plugin,
            NamespacedKey trimKey,
            WildUltData config,
            TrustManager relations,
            TrimConfig settings
    ) {
        this.plugin = plugin;
        this.config = config;
        // Initialize ultimate controller with this listener as callback target for task start
        this.activator = new WildUltActivator(plugin, this, config, trimKey); // Use self as callback
        this.trimKey = trimKey;
        this.relations = relations;
        this.settings = settings;
    }

    /**
     * Remove all runtime effects/resources for a player immediately on logout.
     * Temporary Wild state must not survive disconnection.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        endFormOrCleanup(player);
    }

    /**
     * For a player leaving (quit, kick, disable): one in Wild form gets back the stored max health
     * and scale, which the server would otherwise save with the player; any other is only cleaned up.
     */
    public final void endFormOrCleanup(Player player) {
        if (config.active.contains(player.getUniqueId())) endWildForm(player, false);
        else cleanup(player.getUniqueId());
    }

    /**
     * Clean up Wild-only state on death to avoid stale maps and orphaned displays.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Only players in active Wild form are ended here; a player who dies while transforming
        // keeps their activating entry.
        if (config.active.contains(player.getUniqueId())) {
            // Reset on death
            endWildForm(player, false);
        }
    }

    /**
     * Global damage guard for players currently transforming.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        UUID uuid = player.getUniqueId();

        // Block damage while transforming
        if (config.activating.contains(uuid)) {
            // Cancelling at HIGH priority lets handlers at HIGHEST or MONITOR still observe the
            // event, but the damage is not applied.
            event.setCancelled(true);
        }
    }

    /**
     * Block ender pearl launches for players currently in Wild state.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEnderPearlThrow(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof EnderPearl)) return;

        EnderPearl pearl = (EnderPearl) event.getEntity();
        if (!(pearl.getShooter() instanceof Player)) return;

        Player player = (Player) pearl.getShooter();
        UUID uuid = player.getUniqueId();

        // Block ender pearls if in Wild form or transforming
        if (config.active.contains(uuid) || config.activating.contains(uuid)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use ender pearls while in Wild form!");
            return;
        }

        // Block ender pearls if tethered (pulled by someone else)
        if (isTethered(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use ender pearls while tethered!");
        }
    }

    /**
     * Block teleport-based movement while Wild is active or tethered.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Block chorus fruit and ender pearl teleports
        PlayerTeleportEvent.TeleportCause cause = event.getCause();
        // Only chorus fruit and ender pearl teleports are blocked; commands and plugin teleports
        // pass, which TrapCageTask relies on to recentre a caged target.
        if (cause == PlayerTeleportEvent.TeleportCause.CHORUS_FRUIT ||
            cause == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {

            // Block if in Wild form or transforming
            if (config.active.contains(uuid) || config.activating.contains(uuid)) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You cannot teleport while in Wild form!");
                return;
            }

            // Block if tethered (pulled by someone else)
            if (isTethered(player)) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + "You cannot teleport while tethered!");
            }
        }
    }

    /**
     * Block chorus fruit consumption while Wild-related restrictions are active.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onChorusFruitConsume(PlayerItemConsumeEvent event) {
        // Cancelling the consume event stops the fruit's own teleport; onPlayerTeleport covers the
        // teleport as a second guard.
        if (event.getItem().getType() != Material.CHORUS_FRUIT) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Block chorus fruit if in Wild form or transforming
        if (config.active.contains(uuid) || config.activating.contains(uuid)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot eat chorus fruit while in Wild form!");
            return;
        }

        // Block chorus fruit if tethered
        if (isTethered(player)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot eat chorus fruit while tethered!");
        }
    }

    /**
     * Enforce transformation continuity by canceling active transformation on armor mismatch.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onArmorChange(ArmorEquipEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Check if transforming
        if (config.activating.contains(uuid)) {
            // Delay check to see if all pieces are actually removed
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The player reference is captured, so the task may run after a logout; hasFullSetWithKey then
                // decides on the stale player object.
                if (!TrimUtil.hasFullSetWithKey(player, TrimPattern.WILD, trimKey)) {
                    // Lost the Wild trim, cancel the transformation
                    config.activating.remove(uuid);
                    player.sendMessage(ChatColor.RED + "Transformation cancelled - armor removed!");
                }
            }, 1L);
        }

        // Check if in Wild form
        if (config.active.contains(uuid)) {
            // Delay check to see if all pieces are actually removed
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // If player no longer has full Wild set, end the form
                if (!TrimUtil.hasFullSetWithKey(player, TrimPattern.WILD, trimKey)) {
                    endWildForm(player, true);
                    player.sendMessage(ChatColor.RED + "Wild form ended - armor removed!");
                }
            }, 1L);
        }
    }

    /**
     * Ability selector for hotbar slots 7/8/9 and ultimate activation on slot 1.
     */
    @EventHandler
    public void onHotbarChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        
        // Check if sneaking
        if (!player.isSneaking()) return;
        
        int newSlot = event.getNewSlot();
        UUID uuid = player.getUniqueId();
        boolean inWildForm = config.active.contains(uuid);
        
        // Handle ultimate activation on slot 1 (index 0)
        if (newSlot == 0) {
            // A second activation while active or transforming falls through, so slot 1 then
            // behaves like any unbound slot.
            if (!inWildForm && !config.activating.contains(uuid)) {
                // Check if ability is disabled
                if (!settings.isAbilityEnabled("wild")) {
                    return;
                }
                
                // Normal activation
                if (TrimUtil.hasFullSetWithKey(player, TrimPattern.WILD, trimKey)) {
                    // Check if WorldGuard allows ability usage
                    if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
                        // The WorldGuard check happens only when the plugin is loaded, so the
                        // region helper is never reached without WorldGuard classes present.
                        if (!WorldGuardHook.isAllowed(player)) {
                            player.sendMessage(ChatColor.RED + "You cannot use abilities in this region!");
                            return;
                        }
                    }
                    
                    // Cancelling keeps the held item unchanged, so activating does not also switch
                    // the hotbar.
                    event.setCancelled(true);
                    activator.activate(player);
                    return;
                }
            }
        }
        
        // If not in Wild form, don't track other abilities
        if (!inWildForm) {
            return;
        }
        
        // Execute ability based on slot
        switch (newSlot) {
            // Slots are zero-based, so index 6 is the seventh hotbar slot; unmatched slots leave
            // the event uncancelled.
            case 6: // Slot 7
                event.setCancelled(true);
                castSlam(player);
                break;
            case 7: // Slot 8
                event.setCancelled(true);
                castTrap(player);
                break;
            case 8: // Slot 9
                event.setCancelled(true);
                castToxin(player);
                break;
        }
    }

    /**
     * Launch every tethered target into the air for repeated slam impacts, then weaken them.
     */
    private void castSlam(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        Long lastUse = config.slamLastUse.get(uuid);
        // Example: with slamCooldownMs = 8000 and a use 2500 ms ago, remaining is 5500 / 1000 = 5, so the
        // message shows 5s because integer division rounds down.
        if (lastUse != null && now - lastUse < config.slamCooldownMs) {
            long remaining = (config.slamCooldownMs - (now - lastUse)) / 1000L;
            player.sendMessage(ChatColor.RED + "Slam on cooldown! (" + remaining + "s)");
            return;
        }
        
        Set<LivingEntity> tethered = config.affectedEntities.get(uuid);
        if (tethered == null || tethered.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No tethered enemies!");
            return;
        }
        
        // The cooldown starts only after the target check passes, so a cast with no tethered
        // enemies costs nothing.
        config.slamLastUse.put(uuid, now);
        
        Location loc = player.getLocation();
        World world = player.getWorld();
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.5f, 0.6f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.5f, 0.5f);
        
        // A single target gets a longer and stronger debuff
        boolean singleTarget = tethered.size() == 1;
        int multiplier = singleTarget ? 2 : 1;
        int amplifier = singleTarget ? 1 : 0;
        
        for (LivingEntity target : tethered) {
            if (target.isValid() && !target.isDead()) {
                // Each target overwrites the same caster key in slamTasks, so with several targets
                // only the last task stays recorded while all keep running.
                config.slamTasks.put(player.getUniqueId(),
                        new SlamTask(this, target, player, multiplier, amplifier).runTaskTimer(plugin, 0, 1));
            }
        }
        
        player.sendMessage(ChatColor.DARK_GREEN + "Slam!");
    }

    /**
     * Spend all hunger to cage every tethered target in place for a hunger-scaled duration.
     */
    private void castTrap(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        Long lastUse = config.ensnareLastUse.get(uuid);
        if (lastUse != null && now - lastUse < config.ensnareCooldownMs) {
            long remaining = (config.ensnareCooldownMs - (now - lastUse)) / 1000L;
            player.sendMessage(ChatColor.RED + "Trap on cooldown! (" + remaining + "s)");
            return;
        }
        
        Set<LivingEntity> tethered = config.affectedEntities.get(uuid);
        if (tethered == null || tethered.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No tethered enemies!");
            return;
        }
        
        int hunger = player.getFoodLevel();
        // A cast with zero food is refused before the cooldown is recorded.
        if (hunger <= 0) {
            player.sendMessage(ChatColor.RED + "Not enough hunger to use Trap!");
            return;
        }
        
        config.ensnareLastUse.put(uuid, now);
        // All food and saturation are spent, whatever the duration ends up being.
        player.setFoodLevel(0);
        player.setSaturation(0.0f);
        
        Location loc = player.getLocation();
        World world = player.getWorld();
        world.playSound(loc, Sound.BLOCK_GLASS_BREAK, 1.5f, 0.5f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.8f);
        world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0f, 1.5f);
        
        // Duration scales with spent hunger, doubled for a single target
        int baseDuration = hunger * 10;
        // Example: 12 hunger gives 120 ticks base; a lone target gets 240 ticks of effects, while
        // several targets get 120 each.
        int bonusDuration = tethered.size() == 1 ? baseDuration : 0;
        
        for (LivingEntity target : tethered) {
            if (!target.isValid() || target.isDead()) continue;
            
            Location targetLoc = target.getLocation();
            Map<Location, Material> savedBlocks = buildTrapCage(target, targetLoc);
            // A refused cage still leaves hunger and cooldown spent, since both were charged
            // before the loop.
            if (savedBlocks == null) {
                player.sendMessage(ChatColor.RED + "Cannot place trap cage here!");
                continue;
            }
            
            Location center = targetLoc.clone();
            int duration = baseDuration + bonusDuration;
            // Slowness 255 and jump boost 250 pin the target inside the cage for the full
            // duration.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, duration, 255, false, false, false));
            target.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, duration, 250, false, false, false));
            
            // Allow flight so the caged player is not kicked for floating
            boolean hadFlight = target instanceof Player ? ((Player) target).getAllowFlight() : false;
            if (target instanceof Player) {
                if (!hadFlight) config.cageFlight.add(target.getUniqueId());
                ((Player) target).setAllowFlight(true);
            }
            
            // TrapCageTask counts one tick per run on a 2-tick period and stops at duration / 2,
            // so the cage lasts about as long as the effects.
            config.ensnareTasks.put(player.getUniqueId(),
                    new TrapCageTask(this, duration, target, player, savedBlocks, hadFlight, world, center)
                            .runTaskTimer(plugin, 0, 2));
            world.playSound(targetLoc, Sound.BLOCK_SCULK_CATALYST_BLOOM, 1.0f, 0.6f);
        }
        
        player.sendMessage(ChatColor.DARK_GREEN + "Trap! (-" + hunger + " hunger)");
    }

    /**
     * Build a moss and fence cage around a target and return the replaced blocks,
     * or null if the target is already caged or a block may not be replaced.
     */
    private Map<Location, Material> buildTrapCage(LivingEntity target, Location center) {
        UUID targetUuid = target.getUniqueId();
        // A target that already has a cage is refused, so saved block maps are never overwritten
        // and the original blocks stay recoverable.
        if (config.originalBlocks.containsKey(targetUuid)) {
            return null;
        }
        
        Map<Location, Material> savedBlocks = new HashMap<>();
        int[][] ring = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};
        List<Location> positions = new ArrayList<>();
        
        // Floor ring
        for (int[] offset : ring) {
            Location pos = center.clone().add(offset[0], 0.0, offset[1]);
            // Snapping Y to the block grid aligns each ring with whole blocks even when the target
            // stands on a slab or mid-jump.
            pos.setY(pos.getBlockY());
            positions.add(pos);
        }
        // Roof ring
        for (int[] offset : ring) {
            Location pos = center.clone().add(offset[0], 3.0, offset[1]);
            pos.setY(pos.getBlockY());
            positions.add(pos);
        }
        // Fence walls, two blocks high
        int[][] walls = {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (int[] offset : walls) {
            for (int height = 1; height <= 2; height++) {
                Location pos = center.clone().add(offset[0], height, offset[1]);
                pos.setY(pos.getBlockY());
                positions.add(pos);
            }
        }
        
        Player targetPlayer = target instanceof Player ? (Player) target : null;
        // Every position is checked before any block is changed, so a refusal leaves the world
        // untouched.
        for (Location pos : positions) {
            Material type = pos.getBlock().getType();
            String name = type.name();
            // Matching by name substring covers every variant, such as trapped chests and all
            // shulker box colours.
            if (!type.isAir() && (name.contains("CHEST")
                    || name.contains("SHULKER")
                    || name.contains("BARREL")
                    || name.contains("SPAWNER")
                    || name.contains("FURNACE")
                    || name.contains("HOPPER")
                    || name.contains("DISPENSER")
                    || name.contains("DROPPER")
                    || name.contains("BEACON")
                    || name.contains("CONDUIT")
                    || name.contains("LECTERN")
                    || name.contains("ENCHANTING")
                    || name.contains("ANVIL")
                    || name.contains("BREWING")
                    || type == Material.BEDROCK
                    || type == Material.END_PORTAL_FRAME
                    || type == Material.END_PORTAL
                    || type == Material.NETHER_PORTAL)) {
                return null;
            }
            
            // Respect WorldGuard regions
            if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")
                    && (!WorldGuardHook.isAllowed(targetPlayer)
                    || WorldGuardHook.flag != null
                    && !WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
                            .testState(BukkitAdapter.adapt(pos), null,
                                    new StateFlag[]{WorldGuardHook.flag}))) {
                return null;
            }
        }
        
        // The placement loops must walk positions in the same order they were added: floor, roof,
        // then walls by height.
        int index = 0;
        for (int i = 0; i < ring.length; i++) {
            Location pos = positions.get(index++);
            // The old type is stored before it is replaced; only the material is kept, so block
            // states and container contents are not restored.
            savedBlocks.put(pos.clone(), pos.getBlock().getType());
            pos.getBlock().setType(Material.MOSS_BLOCK);
        }
        for (int i = 0; i < ring.length; i++) {
            Location pos = positions.get(index++);
            savedBlocks.put(pos.clone(), pos.getBlock().getType());
            pos.getBlock().setType(Material.MOSS_BLOCK);
        }
        for (int i = 0; i < walls.length; i++) {
            for (int height = 1; height <= 2; height++) {
                Location pos = positions.get(index++);
                savedBlocks.put(pos.clone(), pos.getBlock().getType());
                pos.getBlock().setType(Material.OAK_FENCE);
            }
        }
        
        // The cage is registered under the target, which is how cleanup and TrapCageTask find the
        // blocks to restore.
        config.originalBlocks.put(targetUuid, savedBlocks);
        return savedBlocks;
    }

    /**
     * Fire a sculk orb at every tethered target that applies wither on arrival.
     */
    private void castToxin(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        Long lastUse = config.toxinLastUse.get(uuid);
        if (lastUse != null && now - lastUse < config.toxinCooldownMs) {
            long remaining = (config.toxinCooldownMs - (now - lastUse)) / 1000L;
            player.sendMessage(ChatColor.RED + "Toxin on cooldown! (" + remaining + "s)");
            return;
        }
        
        Set<LivingEntity> tethered = config.affectedEntities.get(uuid);
        if (tethered == null || tethered.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No tethered enemies!");
            return;
        }
        
        config.toxinLastUse.put(uuid, now);
        
        Location loc = player.getLocation();
        World world = player.getWorld();
        world.playSound(loc, Sound.BLOCK_SCULK_SHRIEKER_SHRIEK, 1.3f, 0.7f);
        world.playSound(loc, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.8f, 1.5f);
        
        // A single target gets a longer and stronger debuff
        boolean singleTarget = tethered.size() == 1;
        int multiplier = singleTarget ? 2 : 1;
        int amplifier = singleTarget ? 1 : 0;
        
        for (LivingEntity target : tethered) {
            if (!target.isValid() || target.isDead()) continue;
            
            // The orb aims at 60% of the target's height, roughly the chest, and the target
            // position is taken once at cast time.
            Location targetLoc = target.getLocation().add(0, target.getHeight() * 0.6, 0);
            World casterWorld = player.getWorld();
            Location start = player.getLocation().add(0, 1.2, 0);
            
            BlockDisplay orb = casterWorld.spawn(start, BlockDisplay.class, display -> {
                display.setBlock(Material.SCULK.createBlockData());
                display.setTransformation(new Transformation(
                    new Vector3f(-0.4f, -0.4f, -0.4f),
                    new AxisAngle4f(0, 0, 0, 1),
                    new Vector3f(0.8f, 0.8f, 0.8f),
                    new AxisAngle4f(0, 0, 0, 1)
                ));
                display.setGlowing(true);
                display.setGlowColorOverride(Color.fromRGB(50, 120, 50));
            });
            
            Vector direction = targetLoc.toVector().subtract(start.toVector());
            double distance = direction.length();
            direction.normalize();
            // The orb travels 0.8 blocks per tick
            int steps = (int) Math.ceil(distance / 0.8);
            
            config.toxinTasks.put(player.getUniqueId(),
                    new ToxinTask(this, steps, target, player, orb, multiplier, amplifier, casterWorld, start,
                            direction, distance).runTaskTimer(plugin, 0, 1));
        }
        
        player.sendMessage(ChatColor.DARK_GREEN + "Toxin!");
    }

    // ==================== WILD FORM ====================
    
    /**
     * Start Wild ultimate state for a player.
     *
     * <p>Effects started here:</p>
     * <ul>
     *   <li>max health and scale buffs</li>
     *   <li>tether registration loop for nearby players</li>
     *   <li>duration timer with automatic expiry</li>
     * </ul>
     */
    public final void startWildForm(Player player) {
        // Skip offline players
        if (!player.isOnline()) return;
        
        UUID uuid = player.getUniqueId();
        Location loc = player.getLocation();
        World world = loc.getWorld();
        
        // Save original attributes
        AttributeInstance healthAttr = player.getAttribute(Attribute.MAX_HEALTH);
        AttributeInstance scaleAttr = player.getAttribute(Attribute.SCALE);
        
        if (healthAttr != null) {
            // The original base values are saved before being overwritten so that endWildForm can
            // restore them.
            config.savedMaxHealth.put(uuid, healthAttr.getBaseValue());
            healthAttr.setBaseValue(config.maxHealth);
        }
        
        if (scaleAttr != null) {
            config.savedScale.put(uuid, scaleAttr.getBaseValue());
            scaleAttr.setBaseValue(config.scaleMultiplier); // Bigger
        }
        
        // Heal by 5 hearts
        player.setHealth(Math.min(player.getHealth() + 10.0, config.maxHealth));
        
        // Effects
        world.playSound(loc, Sound.ENTITY_RAVAGER_ROAR, 2.0f, 1.2f);
        world.spawnParticle(Particle.HAPPY_VILLAGER, loc.clone().add(0, 1, 0), 30, 1, 1, 1, 0.1);
        
        // Message
        player.sendMessage(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "The jungle flows through you!");
        
        // Mark as active
        config.active.add(uuid);
        
        // Start tether task
        BukkitTask tetherTask = new TetherTask(this, player, uuid).runTaskTimer(plugin, 0, 4); // Every 4 ticks for smoother pull
        config.tetherTasks.put(uuid, tetherTask);
        
        // Start duration timer
        long endTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(config.durationSeconds);
        // The end time is stored in wall-clock milliseconds, so the duration does not depend on
        // server tick rate.
        config.formEndTimes.put(uuid, endTime);
        
        // Timer task that checks every second
        BukkitTask durationTask = new WildTimerTask(this, player, uuid).runTaskTimer(plugin, 0, 20); // Every second
        config.durationTasks.put(uuid, durationTask);
    }
    
    /**
     * End the player's Wild ultimate state and clean all associated runtime state.
     *
     * After ending, logic updates:
     * <ul>
     *   <li>removes cages, tracked state and tether displays</li>
     *   <li>restores max health and scale</li>
     * </ul>
     */
    public final void endWildForm(Player player, boolean showMessage) {
        UUID uuid = player.getUniqueId();
        
        // Get stored values
        Double storedHealth = config.savedMaxHealth.get(uuid);
        Double storedScale = config.savedScale.get(uuid);
        // Cleanup
        cleanup(uuid);
        
        if (showMessage) {
            player.sendMessage(ChatColor.GRAY + "The jungle's power fades...");
        }
        
        // Restore attributes
        AttributeInstance healthAttr = player.getAttribute(Attribute.MAX_HEALTH);
        AttributeInstance scaleAttr = player.getAttribute(Attribute.SCALE);
        
        if (healthAttr != null && storedHealth != null) {
            healthAttr.setBaseValue(storedHealth);
        }
        
        if (scaleAttr != null && storedScale != null) {
            scaleAttr.setBaseValue(storedScale);
        }
        
        // Adjust health if over new max
        if (player.getHealth() > player.getAttribute(Attribute.MAX_HEALTH).getValue()) {
            player.setHealth(player.getAttribute(Attribute.MAX_HEALTH).getValue());
        }
        
        // Effects
        Location loc = player.getLocation();
        loc.getWorld().playSound(loc, Sound.BLOCK_AZALEA_LEAVES_BREAK, 2.0f, 0.8f);
        loc.getWorld().spawnParticle(Particle.COMPOSTER, loc.clone().add(0, 1, 0), 30, 1, 1, 1, 0.1);
    }
    
    public String getStatusText(Player player) {
        UUID uuid = player.getUniqueId();
        
        // If in Wild form, show all cooldowns
        if (config.active.contains(uuid)) {
            long now = System.currentTimeMillis();
            
            // Wild duration
            long wildEndTime = config.formEndTimes.getOrDefault(uuid, 0L);
            long wildRemaining = wildEndTime - now;
            String wildDuration = ChatColor.DARK_GREEN + "Wild: " + 
                                ChatColor.GREEN + 
                                (wildRemaining > 0 ? (wildRemaining / 1000 + 1) + "s" : "Ended");
            
            // Slam cooldown
            String slamStatus = formatCooldown(
                "7\ufe0f", 
                config.slamCooldownMs, 
                config.slamLastUse.get(uuid), 
                now
            );
            
            // Trap cooldown
            String trapStatus = formatCooldown(
                "8\ufe0f", 
                config.ensnareCooldownMs, 
                config.ensnareLastUse.get(uuid), 
                now
            );
            
            // Toxin cooldown
            String toxinStatus = formatCooldown(
                "9\ufe0f", 
                config.toxinCooldownMs, 
                config.toxinLastUse.get(uuid), 
                now
            );
            
            return wildDuration + ChatColor.DARK_GRAY + " | " +
                   slamStatus + ChatColor.DARK_GRAY + " | " +
                   trapStatus + ChatColor.DARK_GRAY + " | " +
                   toxinStatus;
        }
        
        // Not in Wild form, show ultimate hint
        if (TrimUtil.hasFullSetWithKey(player, TrimPattern.WILD, trimKey)) {
            return ChatColor.GREEN + "Ult Ready " + ChatColor.GRAY + "(Shift+1)";
        }
        
        return "";
    }
    
    /**
     * Format a compact cooldown state token for ability status hints.
     */
    private static String formatCooldown(String key, long cooldownMs, Long lastUse, long now) {
        // A missing last-use entry means the ability was never cast and is shown as ready.
        if (lastUse == null) {
            return ChatColor.GREEN + key + ":✓";
        }
        
        long remaining = (lastUse + cooldownMs) - now;
        if (remaining > 0) {
            return ChatColor.YELLOW + key + ":" + 
                   ChatColor.RED + String.format("%.1f", remaining / 1000.0);
        } else {
            return ChatColor.GREEN + key + ":✓";
        }
    }

    // ==================== TETHER HELPERS ====================

    /**
     * Stretch and position tether display segments between caster and target.
     *
     * The method chooses rope count based on whether this target is the only
     * currently tethered one, and spawns spiral particles along each rope.
     */
    final void updateTetherVisuals(Player player, Player target, Map<UUID, List<BlockDisplay>> displays, int tick) {
        UUID targetUuid = target.getUniqueId();
        
        // Check if we have priority (only tether for this player)
        Map<UUID, List<BlockDisplay>> playerDisplays = config.displaysByOwner.get(player.getUniqueId());
        // Priority is true when this caster has no display map or exactly one tethered target.
        boolean hasPriority = playerDisplays == null || playerDisplays.size() == 1;
        
        // Create rope segments based on priority
        List<double[]> segments = new ArrayList<>();
        if (hasPriority) {
            // 3 ropes for priority: hand + 2 shoulders
            segments.add(new double[]{0, 1.0, 0, 0, target.getHeight() * 0.6, 0}); // Hand
            segments.add(new double[]{-0.35, 1.3, 0, 0.25, target.getHeight() * 0.3, 0}); // Left shoulder
            segments.add(new double[]{0.35, 1.3, 0, -0.25, target.getHeight() * 0.3, 0}); // Right shoulder
        } else {
            // 1 rope for non-priority
            segments.add(new double[]{0, 1.0, 0, 0, target.getHeight() / 2, 0});
        }
        
        // Total segments needed
        int segmentsPerRope = 10;
        int totalSegments = segments.size() * segmentsPerRope;
        
        // Get or create displays
        List<BlockDisplay> tetherDisplays = displays.get(targetUuid);
        // The displays spawn at the caster and are moved into place by the update loop below.
        if (tetherDisplays == null || tetherDisplays.isEmpty()) {
            tetherDisplays = new ArrayList<>();
            Location spawnLoc = player.getLocation();
            
            for (int i = 0; i < totalSegments; i++) {
                BlockDisplay display = player.getWorld().spawn(spawnLoc, BlockDisplay.class, d -> {
                    d.setBlock(Material.MANGROVE_ROOTS.createBlockData());
                });
                tetherDisplays.add(display);
            }
            displays.put(targetUuid, tetherDisplays);
        }
        
        // Ensure we have the right number of displays
        Location spawnLoc = player.getLocation();
        // The count changes when priority flips between one and three ropes, so displays are added
        // or removed to match.
        while (tetherDisplays.size() < totalSegments) {
            BlockDisplay display = player.getWorld().spawn(spawnLoc, BlockDisplay.class, d -> {
                d.setBlock(Material.MANGROVE_ROOTS.createBlockData());
            });
            tetherDisplays.add(display);
        }
        while (tetherDisplays.size() > totalSegments && tetherDisplays.size() > 0) {
            BlockDisplay extra = tetherDisplays.remove(tetherDisplays.size() - 1);
            if (extra.isValid()) {
                extra.remove();
            }
        }
        
        // Update each rope
        int displayIndex = 0;
        for (int ropeIndex = 0; ropeIndex < segments.size(); ropeIndex++) {
            double[] offsets = segments.get(ropeIndex);
            
            Location playerLoc = player.getLocation();
            Location targetLoc = target.getLocation();
            
            Location start = playerLoc.clone().add(offsets[0], offsets[1], offsets[2]);
            Location end = targetLoc.clone().add(offsets[3], offsets[4], offsets[5]);
            
            Vector direction = end.toVector().subtract(start.toVector());
            double length = direction.length();
            
            // A rope shorter than half a block is skipped, leaving its displays where they were in
            // the last update.
            if (length < 0.5) continue; // Skip if too close
            
            direction.normalize();
            
            // Update segments for this rope
            for (int i = 0; i < segmentsPerRope && displayIndex < tetherDisplays.size(); i++, displayIndex++) {
                // Example: with 10 segments, progress runs 1/11 to 10/11, so no segment sits
                // exactly on either end.
                double progress = (double)(i + 1) / (segmentsPerRope + 1);
                
                Location segmentLoc = start.clone().add(direction.clone().multiply(progress * length));
                // The droop peaks mid-rope and grows with length relative to the tether radius; a
                // 4-block rope with radius 8 sags 0.2 blocks.
                segmentLoc.add(0, -Math.sin(progress * Math.PI) * 0.4 * (length / config.tetherRadius), 0); // Droop
                
                BlockDisplay display = tetherDisplays.get(displayIndex);
                if (display.isValid()) {
                    display.teleport(segmentLoc);
                    
                    // The segment length grows with rope length but is capped at half a block.
                    final float width = (float)Math.min(length * 0.08f, 0.5);
                    final float ropeWidth = 0.25f;
                    
                    // Slowly spin the rope along its length, offset by segment position
                    final float spinAngle = (tick * 15 + i * 30) % 360; // 15 degrees per tick, offset by 30 degrees per segment
                    final float radians = (float)Math.toRadians(spinAngle);
                    
                    // Spin around Z-axis
                    AxisAngle4f leftRotation = new AxisAngle4f(radians, 0, 0, 1);
                    
                    Transformation transform = new Transformation(
                        new Vector3f(-ropeWidth/2, -ropeWidth/2, -width/2),
                        leftRotation,
                        new Vector3f(ropeWidth, ropeWidth, width),
                        new AxisAngle4f(0, 0, 0, 1)
                    );
                    display.setTransformation(transform);
                }
            }
        
            // Add spiraling particles along the rope
            World world = player.getWorld();
            
            // Create perpendicular vectors for spiral
            Vector perpendicular1;
            // Crossing with an almost parallel axis gives a near-zero vector, so a vertical rope
            // uses the X axis instead.
            if (Math.abs(direction.getY()) < 0.9) {
                perpendicular1 = direction.clone().crossProduct(new Vector(0, 1, 0)).normalize();
            } else {
                perpendicular1 = direction.clone().crossProduct(new Vector(1, 0, 0)).normalize();
            }
            Vector perpendicular2 = direction.clone().crossProduct(perpendicular1).normalize();
            
            // Spawn 6 particles spiraling along the rope
            int particleCount = 6;
            final double particleSpiralRadius = 0.35;
            final double particleTime = tick * 0.3;
            
            for (int p = 0; p < particleCount; p++) {
                double progress = (double) p / particleCount;
                
                // Spiral phase along the rope
                double spiralOffset = progress * length * 2 + particleTime;
                
                // Calculate spiral position
                double cos = Math.cos(spiralOffset) * particleSpiralRadius;
                double sin = Math.sin(spiralOffset) * particleSpiralRadius;
                
                // Position along the rope
                Location particleLoc = start.clone()
                    .add(direction.clone().multiply(progress * length));
                
                particleLoc.add(perpendicular1.clone().multiply(cos));
                particleLoc.add(perpendicular2.clone().multiply(sin));
                
                // Use different particles for variety
                if (p % 2 == 0) {
                    world.spawnParticle(Particle.SPORE_BLOSSOM_AIR, particleLoc, 1, 0.05, 0.05, 0.05, 0);
                } else {
                    world.spawnParticle(Particle.HAPPY_VILLAGER, particleLoc, 1, 0.05, 0.05, 0.05, 0);
                }
            }
        }
    }

    /**
     * Apply a distance-scaled pull force from target toward caster.
     *
     * The curve lets near targets move less and far targets get snappier correction
     * without allowing uncapped velocity spikes.
     */
    static void applyTetherPull(Player player, Player target, double distance) {
        // Targets within 4 blocks are not pulled at all.
        if (distance <= 4.0) return;
        
        // Pull that scales with distance
        double strength;
        if (distance <= 7.0) {
            // Gradual ramp up from 4-7 blocks
            strength = Math.pow(distance - 4.0, 1.5) * 0.15;
        } else {
            // Stronger pull beyond 7 blocks
            strength = 0.8;
        }
        strength = Math.min(strength, 0.8);
        
        // Apply pull toward player
        Location playerLoc = player.getLocation();
        Location targetLoc = target.getLocation();
        
        Vector direction = playerLoc.toVector().subtract(targetLoc.toVector()).normalize();
        direction.multiply(strength);
        
        // Add slight upward component to make pull more natural
        if (target.isOnGround()) {
            // A grounded target gets a small lift so the pull is not lost to ground friction.
            direction.setY(Math.max(direction.getY(), 0.15));
            // Enhanced horizontal pull
            direction.setX(direction.getX() * 1.5);
            direction.setZ(direction.getZ() * 1.5);
        }
        
        // Override target's movement direction more strongly
        target.setSprinting(false); // Make it easier to pull
        
        // The pull is added to the existing velocity, so it builds up over repeated runs until the
        // Y cap limits it.
        Vector totalVelocity = target.getVelocity().add(direction);
        // Cap upward velocity to prevent floating
        totalVelocity.setY(Math.min(totalVelocity.getY(), 0.5));
        target.setVelocity(totalVelocity);
    }

    /**
     * Remove all rope displays associated with one tethered target.
     */
    static void removeDisplays(Map<UUID, List<BlockDisplay>> displays, UUID targetUuid) {
        List<BlockDisplay> displayList = displays.remove(targetUuid);
        if (displayList != null) {
            for (BlockDisplay display : displayList) {
                if (display.isValid()) {
                    display.remove();
                }
            }
        }
    }

    /**
     * Remove all rope displays for all entities currently tethered by a caster.
     */
    private void removeTetherDisplays(UUID casterUuid) {
        Map<UUID, List<BlockDisplay>> displays = config.displaysByOwner.remove(casterUuid);
        if (displays != null) {
            for (List<BlockDisplay> displayList : displays.values()) {
                for (BlockDisplay display : displayList) {
                    if (display.isValid()) {
                        display.remove();
                    }
                }
            }
        }
    }

    // ==================== ABILITY #1 - SLAM ====================
    /**
     * Play the ground impact effects of a slam at the entity's position.
     */
    static void playSlamImpact(LivingEntity entity) {
        Location loc = entity.getLocation();
        World world = entity.getWorld();
        
        // Spawn slam effect at entity's feet
        for (int i = 0; i < 20; i++) {
            double angle = 2 * Math.PI * i / 20;
            double x = Math.cos(angle) * 1.5;
            double z = Math.sin(angle) * 1.5;
            Location particleLoc = loc.clone().add(x, 0.1, z);
            world.spawnParticle(Particle.BLOCK, particleLoc, 3, 0.1, 0.05, 0.1, 0,
                Material.DIRT.createBlockData());
        }
        
        // Impact effects
        world.spawnParticle(Particle.EXPLOSION, loc.clone().add(0, 0.5, 0), 1);
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.2f);
        world.playSound(loc, Sound.BLOCK_ANVIL_LAND, 1.0f, 0.5f);
    }

    /**
     * Spawn and drive the short grab-arm visual used during slam casting.
     */
    final void spawnGrabArm(Player caster, LivingEntity target) {
        World world = caster.getWorld();
        Location casterLoc = caster.getLocation();
        Location targetLoc = target.getLocation();
        
        // Create arm display
        BlockDisplay arm = world.spawn(casterLoc.clone().add(0, 1.5, 0), BlockDisplay.class, display -> {
            display.setBlock(Material.MANGROVE_ROOTS.createBlockData());
            Transformation transform = new Transformation(
                new Vector3f(0, 0, 0),
                new AxisAngle4f(0, 0, 0, 1),
                new Vector3f(0.3f, 0.3f, 2.0f),
                new AxisAngle4f(0, 0, 0, 1)
            );
            display.setTransformation(transform);
            display.setInterpolationDuration(4);
        });
        
        // Simple forward extension using position offset
        new GrabArmTask(arm, targetLoc, casterLoc, world).runTaskTimer(plugin, 0, 2);
    }

    /**
     * Check currently-tethered entity set membership for one player.
     */
    private boolean isTethered(Player player) {
        // Check if this player is currently tethered by any ability
        for (Set<LivingEntity> tethered : config.affectedEntities.values()) {
            // Wild-form casters' own sets are searched too, and each check is linear in the number
            // of casters.
            if (tethered.contains(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove all Wild runtime state of a player: restores blocks of trap cages,
     * resets flight of tethered players, clears state maps and removes tether displays.
     *
     * @param uuid The player whose Wild state should be cleaned up
     */
    public final void cleanup(UUID uuid) {
        // Stop all tethers for this player
        Set<LivingEntity> tethered = config.affectedEntities.get(uuid);
        if (tethered != null) {
            for (LivingEntity target : tethered) {
                // Cages are keyed by target, so each tethered target's cage is restored here.
                Map<Location, Material> blocks = config.originalBlocks.remove(target.getUniqueId());
                if (blocks != null) {
                    for (Map.Entry<Location, Material> entry : blocks.entrySet()) {
                        entry.getKey().getBlock().setType(entry.getValue());
                    }
                }
                
                // Clean up flight for Wild cage
                if (target instanceof Player player) {
                    // Only a cage's own flight is taken back; a player who could already fly keeps it.
                    if (target.isValid() && config.cageFlight.remove(target.getUniqueId())) {
                        player.setAllowFlight(false);
                        player.setFlying(false);
                    }
                }
            }
        }
        
        // Clean up trap cage if exists
        Map<Location, Material> blocks = config.originalBlocks.remove(uuid);
        if (blocks != null) {
            for (Map.Entry<Location, Material> entry : blocks.entrySet()) {
                entry.getKey().getBlock().setType(entry.getValue());
            }
        }
        
        // Clean up maps
        config.clearPlayer(uuid);
        removeTetherDisplays(uuid);
    }
}
