package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.TrimConfig;
import divi.powerTrims.if_.AbilityRegistry;
import divi.powerTrims.if_.byte_;
import divi.powerTrims.if_.else_;
import divi.powerTrims.if_.goto_;
import divi.powerTrims.if_.long_;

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
public final class int_ extends TrimAbility {
    private static final Material[] SAND_BLOCKS = {Material.SAND, Material.SANDSTONE};
    private static final int PART_COUNT = 16;

    /** Cooldown in seconds. */
    private long if__3;
    /** Half-size of the box whose enemies are blinded and slowed at the cast. */
    private double do__2;
    /** Storm duration in ticks: the gust's lifetime and the length of every effect. */
    int new__3;
    double try__3;
    double byte__2;
    double case__2;
    double char__2;
    /** Running gusts; each removes itself when cancelled. */
    final Set<BreezeTask> else__2 = new HashSet<>();

    /** A swirling display part of the gust, orbiting its centre. */
    static final class if_ {
        final BlockDisplay if__3;
        final double do__2;
        final double for__2;
        final double int__2;
        final double new__2;

        if_(BlockDisplay display, double height, double radius, double degreesPerTick, double startAngle) {
            this.if__3 = display;
            this.do__2 = height;
            this.for__2 = radius;
            this.int__2 = degreesPerTick;
            this.new__2 = startAngle;
        }
    }

    public int_(PowerTrimss plugin, long_ cooldowns, else_ teams, TrimConfig settings, AbilityRegistry activator, goto_ toggles) {
        super(plugin, cooldowns, teams, settings, activator, toggles);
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
        if__3 = config.getLong("dune.cooldown", 40);
        new__3 = config.getInt("dune.primary.duration", 200);
        do__2 = config.getDouble("dune.primary.effect_radius", 8.0);
        try__3 = config.getDouble("dune.primary.vertical_reach", 3.0);
        byte__2 = config.getDouble("dune.primary.pull_strength", 0.6);
        case__2 = config.getDouble("dune.primary.lift", 0.4);
        char__2 = config.getDouble("dune.primary.damage", 4.0);
    }

    @Override
    public void onDisable() {
        for (BreezeTask gust : new ArrayList<>(else__2)) gust.cancel();
    }

    public void if__3(Player player) {
        if (!canCast(player)) return;
        cooldowns.if__4(player, trimPattern(), if__3 * 1000L);

        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, new__3, 0));
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, new__3, 0));

        World world = player.getWorld();
        Location origin = player.getLocation();
        for (Entity e : world.getNearbyEntities(origin, do__2, do__2, do__2)) {
            if (!(e instanceof LivingEntity target) || target.equals(player)) continue;
            if (target instanceof Player p && teams.if__5(player.getUniqueId(), p.getUniqueId())) continue;
            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, new__3, 0));
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, new__3, 0));
        }

        // The parts form a funnel: the higher a part orbits, the wider its ring.
        ThreadLocalRandom r = ThreadLocalRandom.current();
        List<if_> parts = new ArrayList<>();
        for (int i = 0; i < PART_COUNT; i++) {
            double height = r.nextDouble() * 3.0;
            double radius = 0.6 + height * 0.6 + r.nextDouble() * 0.4;
            double angle = r.nextDouble() * 360.0;
            Material block = SAND_BLOCKS[r.nextInt(SAND_BLOCKS.length)];
            Location at = origin.clone().add(Math.cos(Math.toRadians(angle)) * radius, height, Math.sin(Math.toRadians(angle)) * radius);
            BlockDisplay display = world.spawn(at, BlockDisplay.class, d -> d.setBlock(block.createBlockData()));
            parts.add(new if_(display, height, radius, 10.0 + r.nextDouble() * 15.0, angle));
        }

        BreezeTask gust = new BreezeTask(this, origin, player, world, parts);
        else__2.add(gust);
        gust.runTaskTimer(plugin, 0L, 4L);
        byte_.if__4(player, "Dune", ChatColor.GOLD, "Sandstorm unleashed!");
    }
}
