/*
 * Builds the plugin's trim settings and the display text shown for each armor trim, on top of the
 * plugin's Bukkit FileConfiguration. The constructor reads the on/off switches under "trims" and
 * "abilities" into lowercase-keyed maps. It then registers in-memory defaults for each trim's
 * display name and lore template. getTrimLore turns a lore template into coloured lines: it hides
 * sections for a disabled primary ability or a missing passive, and fills each {path} placeholder
 * with that config value formatted as seconds, minutes, hearts or effect names. The typed getters
 * cache each key's first value per type, so later config changes are not seen until those maps are
 * cleared.
 */
package divi.powerTrims.config;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class TrimConfig {

    /**
     * The owning plugin, kept so the config it hands out is the one this class reads.
     */
    public final PowerTrimss plugin;
    /**
     * Public and not final, so a caller can swap in a new configuration, but the toggle maps only
     * follow it after loadToggles runs again.
     */
    public FileConfiguration config;

    /**
     * Trim name, lowercased, to its on/off switch as read from the "trims" section; a trim with no
     * entry counts as enabled.
     */
    private final Map<String, Boolean> trimToggles = new HashMap<>();
    /**
     * Ability key, lowercased, to its switch from the "abilities" section; getTrimLore looks up
     * the primary ability by the trim's own name.
     */
    private final Map<String, Boolean> abilityToggles = new HashMap<>();

    /**
     * Per-type caches filled lazily by the getters at the end of the class; each key keeps its
     * first value until someone clears these public maps.
     */
    public final Map<String, Boolean> booleanCache = new ConcurrentHashMap<>();
    public final Map<String, Long> longCache = new ConcurrentHashMap<>();
    public final Map<String, Double> doubleCache = new ConcurrentHashMap<>();
    public final Map<String, String> stringCache = new ConcurrentHashMap<>();
    public final Map<String, Integer> intCache = new ConcurrentHashMap<>();

    /**
     * Toggles are loaded before the defaults are registered, so at construction they reflect what
     * the configuration already holds.
     */
    public TrimConfig(PowerTrimss plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        loadToggles();
        addDefaults();
    }

    /**
     * addDefault only registers fallbacks in memory; lookups such as getString and getStringList
     * use them when the file lacks the key. Each {path} inside a lore line is not expanded here;
     * replacePlaceholders resolves it against the config each time the lore is built.
     */
    public final void addDefaults() {
        config.addDefault("trims.silence.display_name", "&4\u0f04 Silence Trim \u0f04");
        // getTrimLore finds section headers by the lowercase text "primary ability:", "passive
        // ability:" and "disrupt ability:", so these labels must keep that wording for hiding
        // disabled sections to work.
        config.addDefault("trims.silence.lore", Arrays.asList(
                "",
                "&c❖ &6Primary Ability: &lWarden's Roar&c ❖",
                "&7✧ Releases a terrifying &eWarden's Roar&8 that disables Ender Pearls in a &d{silence.primary.radius}-block radius",
                "&7✧ Blinds and slows all enemies in range for &d{silence.primary.potion_duration_ticks}",
                "&6⏳ Cooldown: &e{silence.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lStrength&9 ❖",
                "&7✧ Grants &e{passive_effects.silence}&8 while wearing Full Silenced Trim Armor",
                "",
                "&5❖ &6Disrupt Ability: &lWarden's Echo&5 ❖",
                "&7✧ Triggers automatically when you fall below &eLow Health",
                "&7✧ Releases an &eEcho Pulse&8 that knocks back enemies within &e{silence.passive.echo_radius} blocks",
                "&7✧ Grants temporary &eResistance II&7 and &eRegeneration II",
                "&7✧ Inflicts &eWeakness&8 on enemies for &e{silence.passive.effect_duration_ticks}",
                "&6⏳ Cooldown: &e{silence.passive.cooldown}",
                ""
        ));
        config.addDefault("trims.vex.display_name", "&b\u0f04 Spectral Vex Trim \u0f04");
        config.addDefault("trims.vex.lore", Arrays.asList(
                "",
                "&9❖ &6Primary Ability: &lIntimidating Aura&9 ❖",
                "&7✧ For &e{vex.primary.debuff_duration_ticks}&7, Debuff nearby players within &e{vex.primary.radius} blocks",
                "&6⏳ Cooldown: &e{vex.primary.cooldown}",
                "",
                "&d❖ &6Passive Ability: &l{passive_effects.vex}&d ❖",
                "&7✧ Grants &e{passive_effects.vex}&8 while wearing Full Vex Trimmed Armor",
                "",
                "&5❖ &6Disrupt Ability: &lTrue Invisibility&5 ❖",
                "&7✧ Grants &eTrue Invisibility&7 for &e{vex.passive.hide_duration_ticks}",
                "&7✧ Makes you invisible even your armor and item in hand",
                "&6⏳ Cooldown: &e{vex.passive.cooldown}",
                ""
        ));

        // Count placeholders such as minion_spawn_count match no formatting rule and are inserted
        // as the raw config string, while minion_health ends in "health" and is halved into
        // hearts.
        config.addDefault("trims.snout.display_name", "&8\ud83e\udea6 Snout Trim \ud83e\udea6");
        config.addDefault("trims.snout.lore", Arrays.asList(
                "",
                "&8❖ &6Passive Ability: &lUnyielding Fury&8 ❖",
                "&7✧ Grants permanent &e{passive_effects.snout}&8 while wearing Full Snout Trim Armor",
                "",
                "&4❖ &6Primary Ability: &lSpectral Summons&4 ❖",
                "&7✧ Summons &e{snout.primary.minion_spawn_count} Wither Skeletons&8 to fight for &e{snout.primary.minion_lifespan_ticks}",
                "&7✧ Each minion has &c{snout.primary.minion_health} Hearts&8 and deals &4{snout.primary.minion_damage} Damage",
                "&7✧ These warriors will:",
                "&7  - &eFight entities who attack you",
                "&7  - &eFight entities that You attack",
                "&6⏳ Cooldown: &e{snout.primary.cooldown}",
                ""
        ));

        // These keys use hyphens; "water-burst-cooldown" still ends in "cooldown" and is formatted
        // as milliseconds, and "debuff-duration-ticks" ends in "_ticks" and is formatted from
        // ticks.
        config.addDefault("trims.coast.display_name", "&b\u0f04 Coast Trim \u0f04");
        config.addDefault("trims.coast.lore", Arrays.asList(
                "",
                "&b❖ &6Passive Ability: &l{passive_effects.coast}&b ❖",
                "&7✧ Grants permanent &e{passive_effects.coast}&8 while wearing Full Coast Trim Armor",
                "",
                "&9❖ &6Primary Ability: &lTidal Pull&9 ❖",
                "&7✧ Instantly pulls all nearby &eplayers and mobs&8 toward you within a &d{coast.primary.water-burst-radius}-block radius",
                "&7✧ After pulling them in, releases a &epowerful burst of water&8 that damages entities for &e{coast.primary.water-burst-damage} damage",
                "&7✧ Inflicts &eWeakness&8 and &eSlowness&8 for &e{coast.primary.debuff-duration-ticks}",
                "&6⏳ Cooldown: &e{coast.primary.water-burst-cooldown}",
                ""
        ));

        // "wild.passive.cooldown_seconds" skips the millisecond rule because it does not end in
        // "cooldown" and the ".cooldown_" test excludes names ending in "_seconds", so it prints
        // as plain seconds; trigger_health is halved into hearts.
        config.addDefault("trims.wild.display_name", "&2\u0f04 Wild Trim \u0f04");
        config.addDefault("trims.wild.lore", Arrays.asList(
                "",
                "",
                "&a❖ &6Primary Ability: &lVine Grapple&a ❖",
		        "&7✧ Launch a &evine&7 up to &e{wild.primary.grapple_range} blocks",
		        "&7✧ Can grapple to both &eblocks&7 and &eenemies",
		        "&7✧ Grappling an enemy &epoisons&7 them for &e{wild.primary.poison_duration_ticks}",
		        "&7✧ Great for mobility and initiating fights",
                "&6⏳ Cooldown: &e{wild.primary.cooldown}",
                "",
                "",
                "&9❖ &6Passive Ability: &l{passive_effects.wild}&9 ❖",
                "&7✧ Grants &e{passive_effects.wild}&8 while wearing Full Wild Trim Armor",
                "",
                "&5❖ &6Disrupt Ability: &lRoot Trap&5 ❖",
                "&7✧ Triggers automatically when you fall below &e{wild.passive.trigger_health} Hearts",
                "&7✧ Entangles nearby enemies within &e{wild.passive.root_trap_radius_xz} blocks&7 preventing movement",
                "&7✧ Roots last for &e{wild.passive.root_trap_duration_ticks}&7 before breaking",
                "&6⏳ Cooldown: &e{wild.passive.cooldown_seconds}",
                ""
        ));

        config.addDefault("trims.tide.display_name", "&b\u0f04 Tide Trim \u0f04");
        config.addDefault("trims.tide.lore", Arrays.asList(
                "",
                "&9❖ &6Primary Ability: &lTidal Wave&9 ❖",
                "&7✧ Summons a massive &ewall of water",
                "&7✧ Wall moves forward up to &e{tide.primary.max_moves} blocks",
                "&7✧ Pushes back and slows enemies in its path",
                "&7✧ Wall height: &e{tide.primary.wall_height} blocks",
                "&6⏳ Cooldown: &e{tide.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lWater Affinity&9 ❖",
                "&7✧ Grants &e{passive_effects.tide}&3 while wearing Full Tide Trim Armor",
                ""
        ));

        // "dune.primary.duration" ends in "duration" and is read as ticks, so a stored 200 shows
        // as "10 seconds".
        config.addDefault("trims.dune.display_name", "&6\u0f04 Dune Trim \u0f04");
        config.addDefault("trims.dune.lore", Arrays.asList(
                "",
                "&b❖ &6Primary Ability: &lSandstorm&b ❖",
                "&7✧ Unleash a powerful &esandstorm&7 lasting &e{dune.primary.duration}",
                "&7✧ Blinds and slows all nearby enemies",
                "&7✧ Knocks back enemies with &cforceful winds",
                "&7✧ Grants &eStrength&7 and &eSpeed&7",
                "&6⏳ Cooldown: &e{dune.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lDesert Resilience&9 ❖",
                "&7✧ Grants &e{passive_effects.dune}",
                "&7✧ Effects remain while wearing &eFull Dune Trim Armor",
                ""
        ));

        config.addDefault("trims.eye.display_name", "&d\u0f04 Eye Trim \u0f04");
        config.addDefault("trims.eye.lore", Arrays.asList(
                "",
                "&b❖ &6Primary Ability: &lTrue Sight&b ❖",
                "&7✧ Reveals all entities within &e{eye.primary.true_sight_radius} blocks",
                "&7✧ Lasts for &e{eye.primary.true_sight_duration_ticks}",
                "&7✧ Removes &einvisibility&8 from hidden enemies",
                "&7✧ Makes all entities &eglow&8 for easy tracking",
                "&7✧ Makes all entities &eget Slowed and Weaked&8",
                "&6⏳ Cooldown: &e{trim.eye.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &l{passive_effects.eye}&9 ❖",
                "&7✧ Grants &e{passive_effects.eye}&8 while wearing Full Eye Trim Armor",
                ""
        ));

        config.addDefault("trims.ward.display_name", "&6\u0f04 Ward Trim \u0f04");
        config.addDefault("trims.ward.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lProtective Barrier&e ❖",
                "&7✧ Creates a personal protective barrier",
                "&7✧ Grants &eAbsorption&8 and &eResistance",
                "&7✧ Provides &eFire Resistance&8 for &e{ward.primary.barrier_duration}",
                "&6⏳ Cooldown: &e{ward.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lProtection&9 ❖",
                "&7✧ Grants &e{passive_effects.ward}&8 while wearing Full Ward Trim Armor",
                ""
        ));

        // This template has no passive_effects placeholder, but getTrimLore still checks
        // passive_effects.wayfinder; if that list is missing or empty, the passive header is
        // swapped for "No Passive" and its lines are hidden.
        config.addDefault("trims.wayfinder.display_name", "&4\u0f04 Wayfinder Trim \u0f04");
        config.addDefault("trims.wayfinder.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lMarker&e ❖",
                "&7✧ mark a location for teleportation",
                "&7✧ infinite range",
                "&6⏳ Cooldown: &e{wayfinder.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lfast sneak&9 ❖",
                "&7✧ Move fast while &e sneaking",
                ""
        ));

        // "raiser.primary.pearl_cooldown_ticks" has "_cooldown_", not ".cooldown_", so it falls
        // through to the tick rule: 100 ticks shows as "5 seconds".
        config.addDefault("trims.raiser.display_name", "&d\u0f04 Raiser Trim \u0f04");
        config.addDefault("trims.raiser.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lShockwave&e ❖",
                "&7✧ Jump up and land to create a shockwave",
                "&7✧ pulls entities within &e{raiser.primary.entity_pull_radius} blocks&7 and applies slowness/weakness",
                "&7✧ disable ender pearl for &e{raiser.primary.pearl_cooldown_ticks}",
                "&6⏳ Cooldown: &e{raiser.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lProtection&9 ❖",
                "&7✧ Negate all&eFall damage",
                ""
        ));

        // health_steal_amount is treated as health points and halved, so a stored 6 shows as "3"
        // hearts.
        config.addDefault("trims.host.display_name", "&d\u0f04 Host Trim \u0f04");
        config.addDefault("trims.host.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lSteal&e ❖",
                "&7✧ Steal &e{host.primary.health_steal_amount} hearts&7 and most positive effects from nearby enemies",
                "&7✧ targets enemies within &e{host.primary.effect_steal_radius} blocks",
                "&7✧ all positive are amplified by a level",
                "&7✧ Knock backs every entity moderately",
                "&6⏳ Cooldown: &e{host.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lPhantom presence&9 ❖",
                "&7✧ Most mobs stop&eattacking you",
                ""
        ));

        // true_damage ends in "damage" and prints without a decimal when whole; arrow_count is
        // inserted as the raw string.
        config.addDefault("trims.sentry.display_name", "&d\u0f04 Sentry Trim \u0f04");
        config.addDefault("trims.sentry.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lSentry&e ❖",
                "&7✧ fire &e{sentry.primary.arrow_count} spectral arrows&7 to inflict large damage on nearby enemies",
                "&7✧ deal &e{sentry.primary.true_damage} true damage&7 to nearby enemies",
                "&6⏳ Cooldown: &e{sentry.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lProtection&9 ❖",
                "&7✧ Grants &e{passive_effects.sentry}&8 while wearing Full Sentry Trim Armor",
                ""
        ));

        config.addDefault("trims.spire.display_name", "&5\u0f04 Spire Trim \u0f04");
        config.addDefault("trims.spire.lore", Arrays.asList(
                "",
                "&d❖ &6Primary Ability: &lSpire Dash&d ❖",
                "&7✧ Dash forward &e{spire.primary.dash_distance} blocks&8 in your looking direction",
                "&7✧ Enemies hit during dash are:",
                "&7  • Knockbacked, and take more damage",
                "&6⏳ Cooldown: &e{spire.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lSpeed&9 ❖",
                "&7✧ Grants &e{passive_effects.spire}&8 while wearing Full Spire Trim Armor",
                ""
        ));

        // Same shape as the snout template: minion_health is halved into hearts and
        // minion_lifespan_ticks is converted from ticks.
        config.addDefault("trims.rib.display_name", "&f\u0f04 Rib Trim \u0f04");
        config.addDefault("trims.rib.lore", Arrays.asList(
                "",
                "&7❖ &6Primary Ability: &lSummon Armored Warriors&7 ❖",
                "&7✧ Summon &e{rib.primary.minion_spawn_count} Skeletons&8 to fight for &e{rib.primary.minion_lifespan_ticks}",
                "&7✧ Each minion has &c{rib.primary.minion_health} Hearts&8 and deals &4{rib.primary.minion_damage} Damage",
                "&6⏳ Cooldown: &e{rib.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lBone Resilience&9 ❖",
                "&7✧ Grants &e{passive_effects.rib}&8 while wearing Full Rib Trim Armor",
                ""
        ));

        // heart_cost_amount is halved like health, and "flow.primary.duration" is read as ticks.
        config.addDefault("trims.flow.display_name", "&b\u0f04 Flow Trim \u0f04");
        config.addDefault("trims.flow.lore", Arrays.asList(
                "",
                "&b❖ &6Primary Ability: &lJetpack&b ❖",
                "&7✧ fly rapidly, propelled by gusts of wind",
                "&7✧ Consumes &e{flow.primary.heart_cost_amount} hearts&7 per second to fly",
                "&7✧ Maximum flight time: &e{flow.primary.duration}",
                "&6⏳ Cooldown: &e{flow.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lFlowing Agility&9 ❖",
                "&7✧ Grants &e{passive_effects.flow}&8 while wearing Full Flow Trim Armor",
                ""
        ));

        // initial_damage and subsequent_damage use the radius/damage rule, while max_chains is
        // inserted as the raw string.
        config.addDefault("trims.bolt.display_name", "&e\u0f04 Bolt Trim \u0f04");
        config.addDefault("trims.bolt.lore", Arrays.asList(
                "",
                "&e❖ &6Primary Ability: &lChain Lightning&e ❖",
                "&7✧ Strike a target with a bolt of lightning for &e{bolt.primary.initial_damage} damage",
                "&7✧ The lightning will chain to up to &e{bolt.primary.max_chains} nearby enemies",
                "&7✧ Chain hits deal &e{bolt.primary.subsequent_damage} damage",
                "&6⏳ Cooldown: &e{bolt.primary.cooldown}",
                "",
                "&9❖ &6Passive Ability: &lSpeed&9 ❖",
                "&7✧ Grants &e{passive_effects.bolt}&8 while wearing Full Bolt Trim Armor",
                ""
        ));

    }

    /**
     * Can be called again after a config reload; both maps are cleared first so removed keys stop
     * applying.
     */
    public final void loadToggles() {
        trimToggles.clear();
        ConfigurationSection trimsSection = config.getConfigurationSection("trims");
        if (trimsSection != null) {
            for (String trim : trimsSection.getKeys(false)) {
                // Under "trims", each trim is normally a section holding display_name and lore,
                // not a boolean. getBoolean then returns the given default true, so only an
                // explicit boolean value turns a trim off.
                trimToggles.put(trim.toLowerCase(), trimsSection.getBoolean(trim, true));
            }
        }

        abilityToggles.clear();
        ConfigurationSection abilities = config.getConfigurationSection("abilities");
        if (abilities != null) {
            for (String ability : abilities.getKeys(false)) {
                // No default is passed here, so a present key that is not a boolean reads as false
                // unless a boolean default is registered for it.
                abilityToggles.put(ability.toLowerCase(), abilities.getBoolean(ability));
            }
        }
    }

    /**
     * Unknown trims are enabled; the lookup is case-insensitive because keys were lowercased when
     * loaded.
     */
    public final boolean isTrimEnabled(String trim) {
        return trimToggles.getOrDefault(trim.toLowerCase(), true);
    }

    public final boolean isAbilityEnabled(String ability) {
        return abilityToggles.getOrDefault(ability.toLowerCase(), true);
    }

    /**
     * The name comes from the file or a registered default; only when neither exists is a plain
     * uncoloured fallback built, e.g. "vex" gives "VEX TRIM".
     */
    public final String getTrimDisplayName(String trimName) {
        String path = "trims." + trimName + ".display_name";
        String configuredName = config.getString(path);

        if (configuredName != null) {
            return ChatColor.translateAlternateColorCodes('&', configuredName);
        }

        return trimName.toUpperCase() + " TRIM";
    }

    /**
     * Returns an empty list when the trim has no lore template. A disabled trim gets a fixed
     * three-line notice instead of its template.
     */
    public final List<String> getTrimLore(String trimName) {
        List<String> templateLore = config.getStringList("trims." + trimName + ".lore");
        List<String> processedLore = new ArrayList<>();

        if (templateLore == null || templateLore.isEmpty()) {
            return processedLore;
        }

        if (!isTrimEnabled(trimName)) {
            processedLore.add("");
            processedLore.add(ChatColor.translateAlternateColorCodes('&', "&c✘ &lTrim Disabled &c✘"));
            processedLore.add(ChatColor.translateAlternateColorCodes('&', "&7This trim is currently disabled."));
            return processedLore;
        }

        // The primary ability's switch is looked up under the trim's name, e.g. abilities.vex for
        // the vex trim.
        boolean primaryEnabled = isAbilityEnabled(trimName);

        List<String> passiveEffects = config.getStringList("passive_effects." + trimName);
        // A passive list holding just "none", in any case, counts as no passive, the same as a
        // missing or empty list.
        boolean hasPassiveEffects = passiveEffects != null && !passiveEffects.isEmpty() && !(passiveEffects.size() == 1 && passiveEffects.get(0).equalsIgnoreCase("none"));

        // Once a section is replaced by a placeholder line, its following lines are hidden until the next section or blank line
        boolean skipLine = false;

        // Example with primary disabled: the "Primary Ability" header is replaced by a "Disabled"
        // line, its bullet lines are dropped, and output resumes at the next blank line or section
        // header.
        for (String line : templateLore) {
            String lowercaseLine = line.toLowerCase();

            // Header checks run before the blank-line check, so a header sets or clears skipping
            // for itself and the lines after it.
            if (lowercaseLine.contains("primary ability:")) {
                if (!primaryEnabled) {
                    skipLine = true;
                    processedLore.add(ChatColor.translateAlternateColorCodes('&', "&c✘ &6Primary Ability: &cDisabled"));
                } else {
                    skipLine = false;
                }
            } else if (lowercaseLine.contains("passive ability:")) {
                if (!hasPassiveEffects) {
                    skipLine = true;
                    processedLore.add(ChatColor.translateAlternateColorCodes('&', "&c✘ &6Passive Ability: &cNo Passive"));
                } else {
                    skipLine = false;
                }
            } else if (lowercaseLine.contains("disrupt ability:") || lowercaseLine.contains("ultimate ability:")) {
                // Disrupt and ultimate sections have no switch here, so their headers always end
                // any skipping started by an earlier section.
                skipLine = false;
            }

            // A blank line ends a hidden section and is itself kept, so spacing between sections
            // stays.
            if (line.trim().isEmpty()) {
                skipLine = false;
            }

            if (!skipLine) {
                // Placeholders are replaced before colour translation, so '&' codes inside
                // inserted values, such as the "&7 and &e" joiners, are coloured too.
                String processedLine = replacePlaceholders(line);
                processedLore.add(ChatColor.translateAlternateColorCodes('&', processedLine));
            }
        }

        return processedLore;
    }

    /**
     * Lines lacking either brace are returned unchanged without running the regex.
     */
    private String replacePlaceholders(String line) {
        if (!line.contains("{") || !line.contains("}")) return line;

        // Captures the text between one '{' and the next '}' as a config path; nested braces are
        // not supported.
        Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
        Matcher matcher = pattern.matcher(line);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String path = matcher.group(1);
            // Paths missing from the config are written back as "{path}", so the gap stays visible
            // in the lore.
            if (config.contains(path)) {
                String replacement;

                // Branch order matters because some paths match several suffix rules; the first
                // matching branch decides the format.
                if (path.startsWith("passive_effects.")) {
                    List<String> effects = config.getStringList(path);
                    if (effects != null && !effects.isEmpty()) {
                        List<String> formattedEffects = new ArrayList<>();
                        for (String effectLine : effects) {
                            // Entries are "NAME:amplifier"; an entry with no colon is shown as
                            // written.
                            String[] parts = effectLine.split(":");
                            if (parts.length >= 2) {
                                // Underscores become spaces and each word is title-cased, e.g.
                                // "FIRE_RESISTANCE" becomes "Fire Resistance".
                                String effectName = parts[0].toLowerCase().replace("_", " ");
                                StringBuilder titleCase = new StringBuilder();
                                for (String word : effectName.split(" ")) {
                                    if (word.length() > 0) {
                                        titleCase.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
                                    }
                                }
                                effectName = titleCase.toString().trim();

                                int level = 0;
                                try {
                                    // A non-numeric amplifier leaves level at 0 and so shows as
                                    // "I".
                                    level = Integer.parseInt(parts[1]);
                                } catch (NumberFormatException ignored) {}

                                // Amplifiers are zero-based; shown as one-based roman numerals
                                String levelText;
                                if (level == 0) levelText = "I";
                                else if (level == 1) levelText = "II";
                                else if (level == 2) levelText = "III";
                                else if (level == 3) levelText = "IV";
                                else if (level == 4) levelText = "V";
                                else levelText = String.valueOf(level + 1);

                                formattedEffects.add(effectName + " " + levelText);
                            } else {
                                formattedEffects.add(effectLine);
                            }
                        }

                        // Joins in English style with colour codes: two entries give "A&7 and
                        // &eB", three give "A&7, &eB&7 and &eC".
                        if (formattedEffects.size() == 1) {
                            replacement = formattedEffects.get(0);
                        } else if (formattedEffects.size() == 2) {
                            replacement = formattedEffects.get(0) + "&7 and &e" + formattedEffects.get(1);
                        } else {
                            StringBuilder combined = new StringBuilder();
                            for (int i = 0; i < formattedEffects.size(); i++) {
                                if (i > 0) {
                                    if (i == formattedEffects.size() - 1) {
                                        combined.append("&7 and &e");
                                    } else {
                                        combined.append("&7, &e");
                                    }
                                }
                                combined.append(formattedEffects.get(i));
                            }
                            replacement = combined.toString();
                        }
                    } else {
                        replacement = "None";
                    }
                } else if (path.endsWith("cooldown") || path.endsWith("cooldown_ms") || path.contains(".cooldown_") && !path.endsWith("_seconds")) {
                    long cooldownMs = config.getLong(path);
                    // Integer division drops sub-second parts, so 1500 ms shows as "1 seconds".
                    long seconds = cooldownMs / 1000L;
                    // Example: 120000 ms gives 120 s and "2 minutes"; 90000 ms gives "1m 30s";
                    // 45000 ms gives "45 seconds".
                    if (seconds >= 60) {
                        long minutes = seconds / 60;
                        long remainingSeconds = seconds % 60;
                        if (remainingSeconds == 0) {
                            replacement = minutes + (minutes == 1 ? " minute" : " minutes");
                        } else {
                            replacement = minutes + "m " + remainingSeconds + "s";
                        }
                    } else {
                        replacement = seconds + " seconds";
                    }
                } else if (path.endsWith("duration_ticks") || path.endsWith("_ticks") || path.endsWith("duration")) {
                    long ticks = config.getLong(path);
                    // Minecraft runs 20 ticks per second; e.g. 1500 ticks gives 75 s, shown as "1m
                    // 15s", and leftover ticks under a second are dropped.
                    long seconds = ticks / 20L;
                    if (seconds >= 60) {
                        long minutes = seconds / 60;
                        long remainingSeconds = seconds % 60;
                        if (remainingSeconds == 0) {
                            replacement = minutes + (minutes == 1 ? " minute" : " minutes");
                        } else {
                            replacement = minutes + "m " + remainingSeconds + "s";
                        }
                    } else {
                        replacement = seconds + " seconds";
                    }
                } else if (path.endsWith("duration_seconds") || path.endsWith("_seconds")) {
                    long seconds = config.getLong(path);
                    replacement = seconds + " seconds";
                } else if (path.endsWith("health") || path.endsWith("trigger_health") || path.endsWith("health_threshold") || path.endsWith("health_steal_amount") || path.endsWith("heart_cost_amount")) {
                    // Config stores health points; two points make one heart
                    double health = config.getDouble(path);
                    double hearts = health / 2.0D;
                    // Whole values print without a decimal: 8 points gives "4", while 7 points
                    // gives "3.5".
                    replacement = (hearts == (long) hearts) ? String.format("%d", (long) hearts) : String.format("%s", hearts);
                } else if (path.endsWith("radius") || path.endsWith("damage")) {
                    double value = config.getDouble(path);
                    // Same whole-number rule without halving: 5.0 gives "5", 2.5 gives "2.5".
                    replacement = (value == (long) value) ? String.format("%d", (long) value) : String.format("%s", value);
                } else {
                    replacement = config.getString(path);
                }

                // quoteReplacement is needed because appendReplacement would otherwise treat '$'
                // or '\' in a config value as group references and could throw.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            } else {
                matcher.appendReplacement(sb, Matcher.quoteReplacement("{" + path + "}"));
            }
        }
        // Copies the text after the last placeholder; without it the end of the line would be
        // lost.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * The first read of a key is stored and returned from then on; later edits to that key in the
     * config are not picked up.
     */
    public final int getInt(String key) {
        return intCache.computeIfAbsent(key, config::getInt);
    }

    public final double getDouble(String key) {
        return doubleCache.computeIfAbsent(key, config::getDouble);
    }

    public final long getLong(String key) {
        return longCache.computeIfAbsent(key, config::getLong);
    }

    public final boolean getBoolean(String key) {
        return booleanCache.computeIfAbsent(key, config::getBoolean);
    }

    /**
     * ConcurrentHashMap stores nothing when the mapping function returns null, so a key with no
     * string value is read from the config again on every call.
     */
    public final String getString(String key) {
        return stringCache.computeIfAbsent(key, config::getString);
    }
}
