/*
 * Sandstorm ability: a cast that passes canCast starts the cooldown, gives the caster Strength and
 * Speed, and blinds and slows every untrusted living entity in a box around them. It then spawns
 * sixteen sand or sandstone block displays in a funnel and hands them to a BreezeTask that runs
 * every four ticks. load fills the settings from the dune.* config keys, and BreezeTask reads the
 * package-private ones. onDisable cancels every running gust.
 */
package divi.powerTrims.abilities;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.core.AbilityRegistry;
import divi.powerTrims.core.Messages;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.core.OffhandToggles;
import divi.powerTrims.core.CooldownManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The dune sandstorm: the caster gets Strength and Speed, nearby enemies are blinded and slowed,
 * and a swirling gust (BreezeTask) moves off in the caster's facing for the storm's duration.
 */
public final class DuneAbility extends TrimAbility {
    /**
     * One of these is picked at random for each swirl part.
     */
    private static final Material[] SAND_BLOCKS = {Material.SAND, Material.SANDSTONE};
    private static final int PART_COUNT = 16;

    /** Cooldown in seconds. */
    private long cooldownSeconds;
    /** Half-size of the box whose enemies are blinded and slowed at the cast. */
    private double effectRadius;
    /** Storm duration in ticks: the gust's lifetime and the length of every effect. */
    int durationTicks;
    /**
     * Package-private because BreezeTask reads them; load sets them from dune.primary.*, with
     * defaults 3.0, 0.6, 0.4 and 4.0.
     */
    double verticalReach;
    double pullStrength;
    double lift;
    double damage;
    /** Running gusts; each removes itself when cancelled. */
    final Set<BreezeTask> gusts = new HashSet<>();

    /** A swirling display part of the gust, orbiting its centre. */
    static final class SwirlPart {
        /**
         * Each part keeps a fixed height and ring radius, and orbits from startAngle at
         * degreesPerTick.
         */
        final BlockDisplay display;
        final double height;
        final double radius;
        final double degreesPerTick;
        final double startAngle;

        SwirlPart(BlockDisplay display, double height, double radius, double degreesPerTick, double startAngle) {
            this.display = display;
            this.height = height;
            this.radius = radius;
            this.degreesPerTick = degreesPerTick;
            this.startAngle = startAngle;
        }
    }

    public DuneAbility(PowerTrimss plugin, CooldownManager cooldowns, TrustManager trustManager, TrimConfig settings, AbilityRegistry activator, OffhandToggles toggles) {
        super(plugin, cooldowns, trustManager, settings, activator, toggles);
    }

    @Override
    public TrimPattern trimPattern() {
        return TrimPattern.DUNE;
    }

    @Override
    public String abilityName() {
        return "Dune";
    }

    @Override
    public void load(FileConfiguration config) {
        // Stored in seconds; cast multiplies by 1000, so the default of 40 becomes a cooldown of
        // 40000 ms.
        cooldownSeconds = config.getLong("dune.cooldown", 40);
        durationTicks = config.getInt("dune.primary.duration", 200);
        effectRadius = config.getDouble("dune.primary.effect_radius", 8.0);
        verticalReach = config.getDouble("dune.primary.vertical_reach", 3.0);
        pullStrength = config.getDouble("dune.primary.pull_strength", 0.6);
        lift = config.getDouble("dune.primary.lift", 0.4);
        damage = config.getDouble("dune.primary.damage", 4.0);
    }

    @Override
    public void onDisable() {
        // Iterates a copy because each cancelled gust removes itself from gusts, and editing the
        // set while walking it would throw.
        for (BreezeTask gust : new ArrayList<>(gusts)) gust.cancel();
    }

    public void cast(Player player) {
        // Returns before the cooldown is set, so a refused cast costs nothing.
        if (!canCast(player)) return;
        cooldowns.setCooldown(player, trimPattern(), cooldownSeconds * 1000L);

        // Amplifier 0 is level I; both buffs last as long as the storm.
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, durationTicks, 0));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, durationTicks, 0));

        World world = player.getWorld();
        Location origin = player.getLocation();
        // The three values are half-sizes, so the default radius of 8 covers a 16-block cube
        // centred on the caster.
        for (Entity e : world.getNearbyEntities(origin, effectRadius, effectRadius, effectRadius)) {
            if (!(e instanceof LivingEntity target) || target.equals(player)) continue;
            // Only players the caster trusts are spared; mobs and untrusted players are affected.
            if (target instanceof Player p && trustManager.isTrusted(player.getUniqueId(), p.getUniqueId())) continue;
            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, durationTicks, 0));
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, durationTicks, 0));
        }

        // The parts form a funnel: the higher a part orbits, the wider its ring.
        ThreadLocalRandom r = ThreadLocalRandom.current();
        List<SwirlPart> parts = new ArrayList<>();
        for (int i = 0; i < PART_COUNT; i++) {
            // Height is in [0, 3), and radius = 0.6 + 0.6 × height + [0, 0.4); for example, height
            // 2 gives a radius between 1.8 and 2.2, and height 0 gives 0.6 to 1.0.
            double height = r.nextDouble() * 3.0;
            double radius = 0.6 + height * 0.6 + r.nextDouble() * 0.4;
            double angle = r.nextDouble() * 360.0;
            Material block = SAND_BLOCKS[r.nextInt(SAND_BLOCKS.length)];
            // Converts the angle and radius into x and z offsets around the caster, raised by
            // height.
            Location at = origin.clone().add(Math.cos(Math.toRadians(angle)) * radius, height, Math.sin(Math.toRadians(angle)) * radius);
            // Setting the block in the spawn callback gives the display its sand block before it
            // is added to the world.
            BlockDisplay display = world.spawn(at, BlockDisplay.class, d -> d.setBlock(block.createBlockData()));
            // Each part turns at its own speed, between 10 and 25 degrees per tick.
            parts.add(new SwirlPart(display, height, radius, 10.0 + r.nextDouble() * 15.0, angle));
        }

        BreezeTask gust = new BreezeTask(this, origin, player, world, parts);
        // The gust is added before it starts so onDisable can always reach it to cancel it.
        gusts.add(gust);
        // Starts at once and repeats every 4 ticks.
        gust.runTaskTimer(plugin, 0L, 4L);
        Messages.trim(player, "Dune", ChatColor.GOLD, "Sandstorm unleashed!");
    }
}
