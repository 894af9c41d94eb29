package divi.powerTrims.api;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.TrimConfig;
import divi.powerTrims.else_.do_.int_;
import divi.powerTrims.if_.case_;
import divi.powerTrims.if_.char_;
import divi.powerTrims.if_.else_;
import divi.powerTrims.if_.TrimUtil;
import divi.powerTrims.if_.long_;
import divi.powerTrims.if_.true_;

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

    private true_ registry() { return plugin.getTrimRegistry(); }
    private long_ cooldowns() { return plugin.getCooldownManager(); }
    private TrimConfig config() { return plugin.getConfigManager(); }
    private char_ mixing() { return plugin.getMixingManager(); }
    private else_ trust() { return plugin.getTrustManager(); }

    @Override public @NotNull String getPluginVersion() { return plugin.getDescription().getVersion(); }

    @Override
    public @Nullable TrimInfo getEquippedTrim(@NotNull Player player) {
        TrimPattern trim = TrimUtil.getCommonPattern(player);
        return trim == null ? null : buildTrimInfo(trim);
    }

    @Override
    public @NotNull TrimSetInfo getEquippedTrimSet(@NotNull Player player) {
        // Mixing counts as off whenever the mixing manager is absent.
        boolean mixingEnabled = mixing() != null && mixing().do__2;
        case_ setData = TrimUtil.getSetType(player, mixingEnabled);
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
        return registry() != null ? registry().if__7() : Collections.emptyList();
    }

    @Override
    public @NotNull String getTrimDisplayName(@NotNull TrimPattern trim) {
        // Without a registry the bare pattern key serves as the display name.
        return registry() != null ? registry().if__6(trim) : trim.getKey().getKey();
    }

    @Override
    public @Nullable TrimInfo getTrimInfo(@NotNull TrimPattern trim) {
        // Only trims known to the registry yield info; unregistered ones return null.
        if (registry() == null || registry().do__2(trim) == null) return null;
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

    @Override public boolean isMixingEnabled() { return mixing() != null && mixing().do__2; }

    @Override public boolean isOnCooldown(@NotNull Player player, @NotNull TrimPattern trim) {
        return cooldowns() != null && cooldowns().if__6(player, trim);
    }

    @Override
    public @NotNull CooldownInfo getCooldownInfo(@NotNull Player player, @NotNull TrimPattern trim) {
        if (cooldowns() == null) return CooldownInfo.none(trim);
        boolean on = cooldowns().if__6(player, trim);
        long remaining = cooldowns().do__2(player, trim);
        String key = getTrimKeyName(trim);
        // The configured cooldown is in seconds and scaled to milliseconds, e.g. 15 becomes 15000;
        // a missing entry gives 0, which CooldownInfo treats as full progress.
        long total = config() != null ? config().config.getLong(key + ".cooldown", 0) * 1000L : 0;
        return new CooldownInfo(trim, on, remaining, total);
    }

    @Override public long getRemainingCooldown(@NotNull Player player, @NotNull TrimPattern trim) {
        return cooldowns() != null ? cooldowns().do__2(player, trim) : 0;
    }

    @Override public boolean isTrusted(@NotNull UUID player, @NotNull UUID target) {
        return trust() != null && trust().if__5(player, target);
    }

    @Override public @NotNull Set<UUID> getTrustedPlayers(@NotNull UUID player) {
        if (trust() == null) return Collections.emptySet();
        // Wrapped read-only so callers cannot alter the trust manager's own set; an unknown player
        // gets an empty set.
        return Collections.unmodifiableSet(trust().int__2.getOrDefault(player, Collections.emptySet()));
    }

    @Override
    public boolean hasUltimate(@NotNull TrimPattern trim) {
        // Only these three patterns can have an ultimate, and only when the plugin holds that
        // ultimate's handler.
        if (trim == TrimPattern.SILENCE) return plugin.getSilenceUlt() != null;
        if (trim == TrimPattern.WILD) return plugin.getWildUlt() != null;
        if (trim == TrimPattern.COAST) return plugin.getCoastUlt() != null;
        return false;
    }

    @Override
    public boolean isUltimateActive(@NotNull Player player) {
        UUID uuid = player.getUniqueId();
        // Each lookup is guarded on its own so a failure in one ultimate's data still lets the
        // others be checked; any exception counts as not active.
        if (plugin.getSilenceUlt() != null) {
            try {
                int_ data = plugin.getSilenceUltData();
                if (data != null && data.native_.containsKey(uuid)) return true;
            } catch (Exception ignored) {}
        }
        if (plugin.getWildUlt() != null) {
            try {
                divi.powerTrims.else_.for_.WildUltData data = plugin.getWildUltData();
                if (data != null && data.slamming.contains(uuid)) return true;
            } catch (Exception ignored) {}
        }
        if (plugin.getCoastUlt() != null) {
            try {
                divi.powerTrims.else_.if_.CoastUltData data = plugin.getCoastUltData();
                if (data != null && data.charging.contains(uuid)) return true;
            } catch (Exception ignored) {}
        }
        return false;
    }

    @Override
    public @NotNull UltimateInfo getUltimateInfo(@NotNull Player player) {
        UUID uuid = player.getUniqueId();
        // Order matters: if a player appears in more than one ultimate's data, the first match
        // here wins. Unlike isUltimateActive, exceptions here are not caught.
        if (plugin.getSilenceUlt() != null) {
            int_ data = plugin.getSilenceUltData();
            if (data != null && data.native_.containsKey(uuid)) {
                return new UltimateInfo(TrimPattern.SILENCE, true, true);
            }
        }
        if (plugin.getWildUlt() != null) {
            divi.powerTrims.else_.for_.WildUltData data = plugin.getWildUltData();
            if (data != null && data.slamming.contains(uuid)) {
                return new UltimateInfo(TrimPattern.WILD, true, true);
            }
        }
        if (plugin.getCoastUlt() != null) {
            divi.powerTrims.else_.if_.CoastUltData data = plugin.getCoastUltData();
            if (data != null && data.charging.contains(uuid)) {
                return new UltimateInfo(TrimPattern.COAST, true, true);
            }
        }
        // With no running ultimate, an equipped ultimate-capable trim is reported inactive, with
        // availability taken from the upgrade check.
        TrimPattern equipped = TrimUtil.getCommonPattern(player);
        if (equipped != null && hasUltimate(equipped)) {
            boolean upgraded = TrimUtil.hasFullSetWithKey(player, equipped, plugin.getUpgradeKey());
            return new UltimateInfo(equipped, false, upgraded);
        }
        return UltimateInfo.none();
    }

    private @NotNull TrimInfo buildTrimInfo(@NotNull TrimPattern trim) {
        // The same key name is used for the enabled flags and the cooldown lookup, so config
        // entries are keyed by it.
        String key = getTrimKeyName(trim);
        String displayName = registry() != null ? registry().if__6(trim) : key;
        boolean enabled = config() != null && config().isTrimEnabled(key);
        boolean abilityEnabled = config() != null && config().isAbilityEnabled(key);
        boolean hasUlt = hasUltimate(trim);
        long cooldownMs = config() != null ? config().config.getLong(key + ".cooldown", 0) * 1000L : 0L;
        return new TrimInfo(trim, displayName, enabled, abilityEnabled, hasUlt, cooldownMs);
    }

    private @NotNull String getTrimKeyName(@NotNull TrimPattern trim) {
        if (registry() != null) {
            divi.powerTrims.do_.TrimAbility info = registry().do__2(trim);
            // The registry's name is lowercased so it matches config keys; without registry data
            // the namespaced key's path is used.
            if (info != null) return info.abilityName().toLowerCase();
        }
        return trim.getKey().getKey();
    }

    private @NotNull TrimSetInfo toTrimSetInfo(@NotNull case_ setData) {
        // Maps each internal mix state one to one onto the public enum; the switch must cover
        // every internal case.
        TrimSetInfo.MixState state = switch (setData.new__2) {
            case PURE -> TrimSetInfo.MixState.PURE;
            case UTILITY -> TrimSetInfo.MixState.UTILITY;
            case DUAL_CORE -> TrimSetInfo.MixState.DUAL_CORE;
            case INVALID -> TrimSetInfo.MixState.INVALID;
        };
        return new TrimSetInfo(setData.if__3, setData.do__2, setData.for__2, setData.int__2, state);
    }
}
