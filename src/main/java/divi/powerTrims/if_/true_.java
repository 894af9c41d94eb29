package divi.powerTrims.if_;

import divi.powerTrims.byte_.TrimConfig;
import divi.powerTrims.do_.TrimAbility;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * The plugin's trim abilities by pattern, in registration order.
 */
public final class true_ {

    private final TrimConfig if__3;
    private final Map<TrimPattern, TrimAbility> do__2 = new LinkedHashMap<>();

    public true_(TrimConfig settings) {
        this.if__3 = settings;
    }

    /**
     * A second ability for the same pattern replaces the first.
     */
    public void if__3(TrimAbility ability) {
        do__2.put(ability.trimPattern(), ability);
    }

    /**
     * Named through the config by the ability's name, or by the pattern key when none is registered.
     */
    public String if__6(TrimPattern pattern) {
        TrimAbility ability = do__2.get(pattern);
        return if__3.getTrimDisplayName(ability != null ? ability.abilityName().toLowerCase() : pattern.getKey().getKey());
    }

    public Collection<TrimPattern> if__7() {
        return Collections.unmodifiableSet(do__2.keySet());
    }

    public TrimAbility do__2(TrimPattern pattern) {
        return do__2.get(pattern);
    }
}
