package divi.powerTrims.core;

import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.abilities.TrimAbility;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The plugin's trim abilities by pattern, in registration order.
 */
public final class TrimRegistry {

    private final TrimConfig settings;
    /**
     * Replacing the ability for a pattern keeps that pattern's original place in the order.
     */
    private final Map<TrimPattern, TrimAbility> abilities = new LinkedHashMap<>();

    public TrimRegistry(TrimConfig settings) {
        this.settings = settings;
    }

    /**
     * A second ability for the same pattern replaces the first.
     */
    public void register(TrimAbility ability) {
        abilities.put(ability.trimPattern(), ability);
    }

    /**
     * Named through the config by the ability's name, or by the pattern key when none is registered.
     */
    public String getDisplayName(TrimPattern pattern) {
        TrimAbility ability = abilities.get(pattern);
        // Ability names are lowercased first, so "Silence" reads the same entry as "silence";
        // pattern keys are passed as they are.
        return settings.getTrimDisplayName(ability != null ? ability.abilityName().toLowerCase() : pattern.getKey().getKey());
    }

    public Collection<TrimPattern> getPatterns() {
        // A read-only view, so patterns registered later still appear in it.
        return Collections.unmodifiableSet(abilities.keySet());
    }

    public TrimAbility getAbility(TrimPattern pattern) {
        return abilities.get(pattern);
    }
}
