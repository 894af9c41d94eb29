package divi.powerTrims.core;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Per-player off-hand (swap hands) activation, on unless the player turned it off.
 */
public final class OffhandToggles {

    /**
     * Holds only the players who turned it off, so anyone never seen is enabled.
     */
    private final Set<UUID> disabled = new HashSet<>();

    public boolean isEnabled(UUID uuid) {
        return !disabled.contains(uuid);
    }

    public void setEnabled(UUID uuid, boolean on) {
        if (on) disabled.remove(uuid);
        else disabled.add(uuid);
    }
}
