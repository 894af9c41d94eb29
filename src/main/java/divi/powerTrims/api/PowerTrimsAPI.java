/*
 * Public contract for other plugins to query trims. It reports which trim pattern a player's armor
 * carries and how the pieces mix, along with per-trim registration and config switches, cooldowns,
 * trust between players and ultimate abilities. Callers get an implementation through the static
 * getInstance lookup and then call the query methods.
 */
package divi.powerTrims.api;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PowerTrimsAPI {

    @Nullable
    static PowerTrimsAPI getInstance() {
        // Looks the implementation up in Bukkit's services manager. The result is null until some
        // plugin registers a provider for this interface, so callers must check it before use.
        RegisteredServiceProvider<PowerTrimsAPI> provider = Bukkit.getServicesManager().getRegistration(PowerTrimsAPI.class);
        if (provider != null) return provider.getProvider();
        return null;
    }

    @NotNull String getPluginVersion();

    @Nullable TrimInfo getEquippedTrim(@NotNull Player player);
    @NotNull TrimSetInfo getEquippedTrimSet(@NotNull Player player);
    boolean hasFullTrimSet(@NotNull Player player, @NotNull TrimPattern expectedTrim);
    boolean hasTrimPieces(@NotNull Player player, @NotNull TrimPattern expectedTrim, int minPieces);
    boolean hasUpgradedArmor(@NotNull Player player, @NotNull TrimPattern expectedTrim);

    @NotNull Collection<TrimPattern> getAllRegisteredTrims();
    @NotNull String getTrimDisplayName(@NotNull TrimPattern trim);
    @Nullable TrimInfo getTrimInfo(@NotNull TrimPattern trim);

    boolean isTrimEnabled(@NotNull TrimPattern trim);
    boolean isAbilityEnabled(@NotNull TrimPattern trim);
    boolean isMixingEnabled();

    boolean isOnCooldown(@NotNull Player player, @NotNull TrimPattern trim);
    @NotNull CooldownInfo getCooldownInfo(@NotNull Player player, @NotNull TrimPattern trim);
    long getRemainingCooldown(@NotNull Player player, @NotNull TrimPattern trim);

    /**
     * The first UUID is the owner whose trust list is consulted, and the second is the player
     * being checked against it.
     */
    boolean isTrusted(@NotNull UUID player, @NotNull UUID target);
    @NotNull Set<UUID> getTrustedPlayers(@NotNull UUID player);

    boolean hasUltimate(@NotNull TrimPattern trim);
    boolean isUltimateActive(@NotNull Player player);
    @NotNull UltimateInfo getUltimateInfo(@NotNull Player player);
}
