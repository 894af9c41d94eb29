/*
 * Implements the public query interface by forwarding each call to the plugin's registry,
 * cooldown, config, mixing and trust managers. These are fetched from the plugin on every call
 * through small accessors. Most methods check the manager for null and fall back to an empty,
 * false or zero answer. Cooldown totals are read from config in seconds and converted to
 * milliseconds, under keys taken from the ability's lowercased name. Ultimate status is probed
 * across the silence, wild and coast ultimate data in that fixed order.
 */
package divi.powerTrims.api;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.abilities.TrimAbility;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.ultimates.silence.SilenceUltData;
import divi.powerTrims.ultimates.wild.WildUltData;
import divi.powerTrims.ultimates.coast.CoastUltData;
import divi.powerTrims.core.TrimSetType;
import divi.powerTrims.core.MixingManager;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.core.TrimUtil;
import divi.powerTrims.core.CooldownManager;
import divi.powerTrims.core.TrimRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PowerTrimsAPIImpl implements PowerTrimsAPI {

    private final PowerTrimss plugin;

    public PowerTrimsAPIImpl(@NotNull PowerTrimss plugin) { this.plugin = plugin; }

    /**
     * No manager is cached, so each call sees whatever the plugin holds at that moment, including
     * null.
     */
    private TrimRegistry registry() { return plugin.getTrimRegistry(); }
    private CooldownManager cooldowns() { return plugin.getCooldownManager(); }
    private TrimConfig config() { return plugin.getConfigManager(); }
    private MixingManager mixing() { return plugin.getMixingManager(); }
    private TrustManager trust() { return plugin.getTrustManager(); }

    @Override public @NotNull String getPluginVersion() { return plugin.getDescription().getVersion(); }

    @Override
    public @Nullable TrimInfo getEquippedTrim(@NotNull Player player) {
        // When TrimUtil finds no common pattern, the result is null rather than a TrimInfo.
        TrimPattern trim = TrimUtil.getCommonPattern(player);
        return trim == null ? null : buildTrimInfo(trim);
    }

    @Override
    public @NotNull TrimSetInfo getEquippedTrimSet(@NotNull Player player) {
        // Mixing counts as off when the mixing manager is absent, and this flag changes how
        // TrimUtil classifies the armor.
        boolean mixingEnabled = mixing() != null && mixing().enabled;
        TrimSetType setData = TrimUtil.getSetType(player, mixingEnabled);
        return toTrimSetInfo(setData);
    }

    @Override
    public boolean hasFullTrimSet(@NotNull Player player, @NotNull TrimPattern expectedTrim) {
        return TrimUtil.hasFullSet(player, expectedTrim);
    }

    @Override
    public boolean hasTrimPieces(@NotNull Player player, @NotNull TrimPattern expectedTrim, int minPieces) {
        return TrimUtil.hasAtLeastCount(player, expectedTrim, minPieces);
    }

    @Override
    public boolean hasUpgradedArmor(@NotNull Player player, @NotNull TrimPattern expectedTrim) {
        return TrimUtil.hasFullSetWithKey(player, expectedTrim, plugin.getUpgradeKey());
    }

    @Override
    public @NotNull Collection<TrimPattern> getAllRegisteredTrims() {
        return registry() != null ? registry().getPatterns() : Collections.emptyList();
    }

    @Override
    public @NotNull String getTrimDisplayName(@NotNull TrimPattern trim) {
        // Without a registry, this falls back to the key part of the pattern's namespaced key.
        return registry() != null ? registry().getDisplayName(trim) : trim.getKey().getKey();
    }

    @Override
    public @Nullable TrimInfo getTrimInfo(@NotNull TrimPattern trim) {
        // Only patterns with a registered ability yield info. Any other pattern returns null here,
        // even though buildTrimInfo could fill in fallbacks.
        if (registry() == null || registry().getAbility(trim) == null) return null;
        return buildTrimInfo(trim);
    }

    @Override public boolean isTrimEnabled(@NotNull TrimPattern trim) {
        String key = getTrimKeyName(trim);
        return config() != null && config().isTrimEnabled(key);
    }

    @Override public boolean isAbilityEnabled(@NotNull TrimPattern trim) {
        String key = getTrimKeyName(trim);
        return config() != null && config().isAbilityEnabled(key);
    }

    @Override public boolean isMixingEnabled() { return mixing() != null && mixing().enabled; }

    @Override public boolean isOnCooldown(@NotNull Player player, @NotNull TrimPattern trim) {
        return cooldowns() != null && cooldowns().isOnCooldown(player, trim);
    }

    @Override
    public @NotNull CooldownInfo getCooldownInfo(@NotNull Player player, @NotNull TrimPattern trim) {
        // With no cooldown manager, the result reports not on cooldown, with zero remaining and
        // zero total.
        if (cooldowns() == null) return CooldownInfo.none(trim);
        boolean on = cooldowns().isOnCooldown(player, trim);
        long remaining = cooldowns().getRemainingMs(player, trim);
        String key = getTrimKeyName(trim);
        // The total comes from "<key>.cooldown" in seconds, defaulting to 0, so 30 becomes 30000
        // ms. A zero total makes CooldownInfo.getProgress report 1.0.
        long total = config() != null ? config().config.getLong(key + ".cooldown", 0) * 1000L : 0;
        return new CooldownInfo(trim, on, remaining, total);
    }

    @Override public long getRemainingCooldown(@NotNull Player player, @NotNull TrimPattern trim) {
        return cooldowns() != null ? cooldowns().getRemainingMs(player, trim) : 0;
    }

    @Override public boolean isTrusted(@NotNull UUID player, @NotNull UUID target) {
        return trust() != null && trust().isTrusted(player, target);
    }

    @Override public @NotNull Set<UUID> getTrustedPlayers(@NotNull UUID player) {
        if (trust() == null) return Collections.emptySet();
        // Returns a read-only view of the owner's set, so callers see later changes to it but
        // cannot modify it. Owners missing from the map get an empty set.
        return Collections.unmodifiableSet(trust().trustedByOwner.getOrDefault(player, Collections.emptySet()));
    }

    @Override
    public boolean hasUltimate(@NotNull TrimPattern trim) {
        // Only these three patterns can have an ultimate, and only when the plugin currently holds
        // that ultimate as non-null.
        if (trim == TrimPattern.SILENCE) return plugin.getSilenceUlt() != null;
        if (trim == TrimPattern.WILD) return plugin.getWildUlt() != null;
        if (trim == TrimPattern.COAST) return plugin.getCoastUlt() != null;
        return false;
    }

    @Override
    public boolean isUltimateActive(@NotNull Player player) {
        UUID uuid = player.getUniqueId();
        // Checks run in silence, wild, coast order and return at the first match. Each check is
        // wrapped so that an exception from one ultimate's data counts as not active and the next
        // is still tried.
        if (plugin.getSilenceUlt() != null) {
            try {
                SilenceUltData data = plugin.getSilenceUltData();
                if (data != null && data.active.containsKey(uuid)) return true;
            } catch (Exception ignored) {}
        }
        if (plugin.getWildUlt() != null) {
            try {
                WildUltData data = plugin.getWildUltData();
                if (data != null && data.active.contains(uuid)) return true;
            } catch (Exception ignored) {}
        }
        if (plugin.getCoastUlt() != null) {
            try {
                CoastUltData data = plugin.getCoastUltData();
                // For the coast ultimate, being in deity form is what counts as active.
                if (data != null && data.inDeityForm.contains(uuid)) return true;
            } catch (Exception ignored) {}
        }
        return false;
    }

    @Override
    public @NotNull UltimateInfo getUltimateInfo(@NotNull Player player) {
        UUID uuid = player.getUniqueId();
        // Uses the same order and tests as isUltimateActive but without the try blocks, so an
        // exception from these getters reaches the caller.
        if (plugin.getSilenceUlt() != null) {
            SilenceUltData data = plugin.getSilenceUltData();
            if (data != null && data.active.containsKey(uuid)) {
                // A running ultimate is always reported as available as well.
                return new UltimateInfo(TrimPattern.SILENCE, true, true);
            }
        }
        if (plugin.getWildUlt() != null) {
            WildUltData data = plugin.getWildUltData();
            if (data != null && data.active.contains(uuid)) {
                return new UltimateInfo(TrimPattern.WILD, true, true);
            }
        }
        if (plugin.getCoastUlt() != null) {
            CoastUltData data = plugin.getCoastUltData();
            if (data != null && data.inDeityForm.contains(uuid)) {
                return new UltimateInfo(TrimPattern.COAST, true, true);
            }
        }
        // With nothing running, this falls back to the equipped common pattern. The ultimate is
        // reported as available only when the whole set carries the upgrade key.
        TrimPattern equipped = TrimUtil.getCommonPattern(player);
        if (equipped != null && hasUltimate(equipped)) {
            boolean upgraded = TrimUtil.hasFullSetWithKey(player, equipped, plugin.getUpgradeKey());
            return new UltimateInfo(equipped, false, upgraded);
        }
        return UltimateInfo.none();
    }

    /**
     * Each field falls back independently when its manager is missing: the display name uses the
     * key, the switches read false and the cooldown reads 0.
     */
    private @NotNull TrimInfo buildTrimInfo(@NotNull TrimPattern trim) {
        String key = getTrimKeyName(trim);
        String displayName = registry() != null ? registry().getDisplayName(trim) : key;
        boolean enabled = config() != null && config().isTrimEnabled(key);
        boolean abilityEnabled = config() != null && config().isAbilityEnabled(key);
        boolean hasUlt = hasUltimate(trim);
        long cooldownMs = config() != null ? config().config.getLong(key + ".cooldown", 0) * 1000L : 0L;
        return new TrimInfo(trim, displayName, enabled, abilityEnabled, hasUlt, cooldownMs);
    }

    /**
     * Config keys use the ability's name lowercased, so an ability named "Silence" maps to
     * "silence". Patterns without a registered ability use the pattern's own key instead.
     */
    private @NotNull String getTrimKeyName(@NotNull TrimPattern trim) {
        if (registry() != null) {
            TrimAbility ability = registry().getAbility(trim);
            if (ability != null) return ability.abilityName().toLowerCase();
        }
        return trim.getKey().getKey();
    }

    private @NotNull TrimSetInfo toTrimSetInfo(@NotNull TrimSetType setData) {
        // Maps each internal kind one-to-one to the public enum. The switch has no default, so
        // adding a kind to TrimSetType stops it compiling until the new kind is mapped.
        TrimSetInfo.MixState state = switch (setData.kind) {
            case PURE -> TrimSetInfo.MixState.PURE;
            case UTILITY -> TrimSetInfo.MixState.UTILITY;
            case DUAL_CORE -> TrimSetInfo.MixState.DUAL_CORE;
            case INVALID -> TrimSetInfo.MixState.INVALID;
        };
        return new TrimSetInfo(setData.primary, setData.secondary, setData.primaryCount, setData.secondaryCount, state);
    }
}
