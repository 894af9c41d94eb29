/*
 * Runs the Coast trim ultimate for players wearing a full Coast-trimmed set. Hits dealt and taken
 * build a per-player charge, and at full charge, sneaking while selecting hotbar slot 2 starts a
 * timed deity form. In the form, slot 7 drops a trident strike on the block being looked at, slot
 * 8 starts a BeamTask on the entity being looked at, and the swap-hands key performs a riptide
 * dash checked by DashTask. All per-player data lives in the shared CoastUltData, which the task
 * classes reach through this listener. The form ends through endForm when ResetTask fires or the
 * player quits or dies.
 */
package divi.powerTrims.ultimates.coast;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimUltimateActivateEvent;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.core.Messages;
import divi.powerTrims.core.RiptideUtil;
import divi.powerTrims.core.TrimUtil;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.worldguard.WorldGuardHook;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class CoastListener implements Listener {

    private final PowerTrimss plugin;
    private final TrimConfig config;
    /**
     * Package-visible so DashTask can skip trusted players. It is also used here to spare trusted
     * players from the trident strike.
     */
    final TrustManager relations;
    /**
     * Shared per-player data. BeamTask, DashTask and FormEffectsTask read it, and BeamTask also
     * updates it, through this field.
     */
    public final CoastUltData state;
    private final NamespacedKey trimKey;
    final CoastEffects effects;

    public CoastListener(PowerTrimss plugin, TrimConfig config, TrustManager relations, NamespacedKey trimKey) {
        this.plugin = plugin;
        this.config = config;
        this.relations = relations;
        this.state = new CoastUltData(config);
        this.trimKey = trimKey;
        this.effects = new CoastEffects(plugin, state);
    }

    // --- CHARGING PASSIVE ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // The victim and the attacker are checked separately, so a hit between two wearers charges
        // both: the victim by chargePerHitTaken and the attacker by chargePerHitDealt.
        if (event.getEntity() instanceof Player p) {
            if (TrimUtil.hasFullSetWithKey(p, TrimPattern.COAST, trimKey)) {
                addCharge(p, state.chargePerHitTaken);
            }
        }
        Player attacker = null;
        // A projectile counts for its shooter when the shooter is a player.
        if (event.getDamager() instanceof Player p) attacker = p;
        else if (event.getDamager() instanceof Projectile proj &&
                proj.getShooter() instanceof Player p) attacker = p;
        if (attacker != null && TrimUtil.hasFullSetWithKey(attacker, TrimPattern.COAST, trimKey)) {
            addCharge(attacker, state.chargePerHitDealt);
        }
    }

    /**
     * Charge is stored per player and capped at state.maxCharge, the same value that marks the ult as
     * ready.
     */
    private void addCharge(Player player, double amount) {
        if (state.inDeityForm.contains(player.getUniqueId())) return; // no charging in deity form
        double current = state.chargeLevels.getOrDefault(player.getUniqueId(), 0.0);
        // With maxCharge 100, a current charge of 95 plus 10 is stored as 100.
        double newVal = Math.min(state.maxCharge, current + amount);
        state.chargeLevels.put(player.getUniqueId(), newVal);
    }

    /**
     * A null id ends the form for every player in state.inDeityForm; offline players are only cleared
     * from state through state.clearPlayer.
     */
    public final void clearForm(UUID playerId) {
        if (playerId == null) {
            for (UUID id : state.inDeityForm) {
                Player p = Bukkit.getPlayer(id);
                if (p != null) endForm(p); else state.clearPlayer(id);
            }
            state.inDeityForm.clear();
        } else {
            Player p = Bukkit.getPlayer(playerId);
            if (p != null) endForm(p); else state.clearPlayer(playerId);
        }
    }

    // --- ULT ACTIVATION (SHIFT + SLOT 2) ---

    @EventHandler
    public void onSlotChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) return;
        int newSlot = event.getNewSlot();
        // inForm is read before any activation below, so the slot change that starts the form
        // cannot also trigger an in-form ability.
        boolean inForm = state.inDeityForm.contains(player.getUniqueId());

        // Trigger tidal form (slot 2 = index 1)
        if (newSlot == 1 && !inForm && config.isAbilityEnabled("coast") &&
                TrimUtil.hasFullSetWithKey(player, TrimPattern.COAST, trimKey)) {
            double charge = state.chargeLevels.getOrDefault(player.getUniqueId(), 0.0);
            // The charge has to equal the cap, because addCharge never stores more than maxCharge.
            if (charge >= state.maxCharge) {
                boolean activated = activateUlt(player);
                // The held slot is kept only when the form actually started; a refused activation
                // lets the slot change go through.
                if (activated) event.setCancelled(true);
            }
        }

        // In Form Logic
        if (inForm) {
            switch (newSlot) {
                case 6 -> { // Slot 7: Tidal Harbinger
                    // The event is cancelled before the cooldown check, so the held item stays put
                    // even when the ability refuses.
                    event.setCancelled(true);
                    if (isOnCooldown(state.tridentCooldownEnds, player.getUniqueId())) {
                        Messages.error(player, "Trident on cooldown!");
                        return;
                    }
                    // The ray looks up to 20 blocks, and with FluidCollisionMode.ALWAYS a water
                    // surface counts as a hit, so the strike can land on open water.
                    RayTraceResult ray = player.getWorld().rayTraceBlocks(player.getEyeLocation(), player.getEyeLocation().getDirection(), 20.0, FluidCollisionMode.ALWAYS);
                    if (ray != null && ray.getHitBlock() != null) {
                        // The block location is its lowest corner, so adding 0.5, 1 and 0.5 gives
                        // the centre of the block's top face.
                        Location hitLoc = ray.getHitBlock().getLocation().add(0.5, 1, 0.5);
                        // On impact, damage and launch everything nearby except the caster and allies
                        effects.tridentStrike(hitLoc, () -> hitLoc.getWorld().getNearbyEntities(hitLoc, state.tridentRadius, state.tridentRadius, state.tridentRadius).forEach(entity -> {
                            if (!(entity instanceof LivingEntity living) || living.equals(player)) return;
                            if (living instanceof Player other && relations.isTrusted(player.getUniqueId(), other.getUniqueId())) return;
                            living.damage(state.tridentDamage, player);
                            // setVelocity replaces the entity's motion rather than adding to it,
                            // so each entity hit is thrown straight up with no sideways movement.
                            living.setVelocity(new Vector(0.0, 1.2, 0.0));
                        }));
                        // The cooldown starts when the strike is cast, not at impact, and only
                        // when a block was hit.
                        setCooldown(state.tridentCooldownEnds, player.getUniqueId(), state.tridentCooldownTicks);
                    } else {
                        Messages.error(player, "Look at a block to strike!");
                    }
                }
                case 7 -> { // Slot 8: Abyssal Gaze
                    event.setCancelled(true);
                    if (isOnCooldown(state.beamCooldownEnds, player.getUniqueId())) {
                        Messages.error(player, "Beam on cooldown!");
                        return;
                    }
                    UUID pid = player.getUniqueId();
                    // An entity ray ignores blocks, so a target behind a wall can be chosen;
                    // BeamTask then ends on its first run when the block check finds the wall. The
                    // filter leaves out the caster, whose own body the ray starts inside.
                    RayTraceResult entityRay = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getEyeLocation().getDirection(), state.beamRange, e -> e instanceof LivingEntity && !e.equals(player));
                    if (entityRay != null && entityRay.getHitEntity() != null) {
                        LivingEntity target = (LivingEntity) entityRay.getHitEntity();
                        BeamTask task = new BeamTask(this, player, target, pid);
                        // The task is stored under the caster's id, and BeamTask removes that
                        // entry when it ends. A period of 1 with no delay makes it run every tick,
                        // starting at once.
                        state.beamTasks.put(pid, task.runTaskTimer(plugin, 0L, 1L));
                    } else {
                        Messages.error(player, "No target in range!");
                    }
                }
            }
        }
    }

    /**
     * Returns false when the player is already in form, the region check refuses or
     * TrimUltimateActivateEvent is cancelled, so the caller leaves the slot change alone.
     */
    boolean activateUlt(Player player) {
        if (state.inDeityForm.contains(player.getUniqueId())) return false;

        // WorldGuard check
        if (Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) {
            if (!WorldGuardHook.isAllowed(player)) {
                Messages.error(player, "Cannot use ultimate in this region.");
                return false;
            }
        }
        TrimUltimateActivateEvent event = new TrimUltimateActivateEvent(player, TrimPattern.COAST, "Coast");
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        UUID pid = player.getUniqueId();

        // The player is marked as in form before the transformation plays, so charging stops and a
        // second activation is refused right away.
        state.inDeityForm.add(pid);
        state.savedHealth.put(pid, player.getHealth());

        // Play the transformation, then apply the form
        effects.playTransformation(() -> {
            // A form ended during the transformation (death, quit) is not applied.
            if (!state.inDeityForm.contains(pid)) return;
            AttributeInstance maxHealth =
                    player.getAttribute(Attribute.MAX_HEALTH);
            maxHealth.setBaseValue(state.maxHealth);
            player.setHealth(state.maxHealth);
            // Any failure while setting the size is swallowed, so the rest of the form still
            // applies.
            try {
                AttributeInstance scaleAttr =
                        player.getAttribute(Attribute.SCALE);
                scaleAttr.setBaseValue(state.scaleMultiplier);
            } catch (Throwable ignored) {}

            // Runs every 20 ticks to refresh the water effects and stops itself when the form
            // ends.
            new FormEffectsTask(this, player).runTaskTimer(plugin, 0L, 20L);
            Messages.trim(player, "Coast", ChatColor.DARK_AQUA, "** TIDAL DEITY FORM **");
        }, player);

        // End the form when its duration runs out
        BukkitTask resetTask = new ResetTask(this, player).runTaskLater(plugin, state.durationSeconds * 20);
        state.resetTasks.put(pid, resetTask);
        return true;
    }

    final void endForm(Player player) {
        UUID pid = player.getUniqueId();
        // Players not in form return here, so quit and death events from ordinary players change
        // nothing, and a second call for the same player does nothing.
        if (!state.inDeityForm.contains(pid)) return;
        state.clearPlayer(pid);
        // Max health goes back to a fixed base of 20.0 and size to 1.0, not to whatever base
        // values the player had before the form.
        player.getAttribute(Attribute.MAX_HEALTH).setBaseValue(20.0);
        try { player.getAttribute(Attribute.SCALE).setBaseValue(1.0); } catch (Throwable ignored) {}
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_CONDUIT_DEACTIVATE, 1f, 0.5f);
        Messages.trim(player, "Coast", ChatColor.GRAY, "Tidal form dissipated.");
    }

    // --- ABILITIES ---

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (!state.inDeityForm.contains(player.getUniqueId())) return;
        // The event is cancelled for any player in form, even on cooldown, so the swap key never
        // swaps hands during the form.
        event.setCancelled(true);
        if (isOnCooldown(state.dashCooldownEnds, player.getUniqueId())) {
            Messages.error(player, "Dash on cooldown!");
            return;
        }
        // Start riptide dash
        RiptideUtil.spin(plugin, player, 20);
        // Launches the player along their look direction at state.dashVelocity speed.
        player.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(state.dashVelocity));
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1f, 1f);
        // A new set for each dash, so each entity takes dash damage at most once per dash.
        Set<UUID> hitEntities = new HashSet<>();
        // Damage check task
        new DashTask(this, player, hitEntities).runTaskTimer(plugin, 0L, 1L);
        setCooldown(state.dashCooldownEnds, player.getUniqueId(), state.dashCooldownTicks);
    }

    // --- COOLDOWN HELPERS ---
    private static boolean isOnCooldown(Map<UUID, Long> map, UUID uuid) {
        // A missing entry means the ability was never used and so is not on cooldown.
        if (map.containsKey(uuid)) {
            if (map.get(uuid) > System.currentTimeMillis()) return true;
        }
        return false;
    }
    static void setCooldown(Map<UUID, Long> map, UUID uuid, int ticks) {
        // Converts ticks to milliseconds at 50 ms per tick, so 100 ticks gives a deadline 5000 ms
        // from now. The deadline follows wall-clock time, not server ticks.
        map.put(uuid, System.currentTimeMillis() + (ticks * 50L));
    }
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        endForm(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        endForm(event.getEntity());
    }

    /**
     * Form status is checked first. A player in neither state gets an empty string.
     */
    public String getStatus(Player player) {
        UUID uuid = player.getUniqueId();
        if (state.inDeityForm.contains(uuid)) {
            long now = System.currentTimeMillis();
            return ChatColor.AQUA + "Deity Form: " + ChatColor.DARK_AQUA + "ACTIVE"
                    + ChatColor.DARK_GRAY + " | " + cooldownText("Tidal Harbinger", state.tridentCooldownEnds.get(uuid), now)
                    + ChatColor.DARK_GRAY + " | " + cooldownText("Abyssal Gaze", state.beamCooldownEnds.get(uuid), now)
                    + ChatColor.DARK_GRAY + " | " + cooldownText("Riptide Surge", state.dashCooldownEnds.get(uuid), now);
        }
        if (TrimUtil.hasFullSetWithKey(player, TrimPattern.COAST, trimKey)) {
            double charge = state.chargeLevels.getOrDefault(uuid, 0.0);
            if (charge >= state.maxCharge) return ChatColor.AQUA + "Ult Ready " + ChatColor.GRAY + "(Shift+2)";
            // The cast truncates: a charge of 45 out of 60 shows 75%, and 99.9% of charge shows as
            // 99%.
            int pct = (int)((charge / state.maxCharge) * 100);
            return ChatColor.DARK_AQUA + "Tidal Charge: " + ChatColor.AQUA + pct + "%";
        }
        return "";
    }

    private static String cooldownText(String name, Long readyAt, long now) {
        // A null deadline shows READY, just as a past deadline does. Time left is shown to one
        // decimal place, so 2500 ms shows as 2.5s.
        if (readyAt != null && now < readyAt) {
            long remaining = readyAt - now;
            return ChatColor.YELLOW + name + ": " + ChatColor.RED
                    + String.format("%.1f", remaining / 1000.0) + "s";
        }
        return ChatColor.GREEN + name + ": READY";
    }

}
