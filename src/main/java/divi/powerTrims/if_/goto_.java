package divi.powerTrims.if_;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Per-player off-hand (swap hands) activation, on unless the player turned it off.
 */
public final class goto_ {

    private final Set<UUID> if__3 = new HashSet<>();

    public boolean if__3(UUID uuid) {
        return !if__3.contains(uuid);
    }

    public void if__4(UUID uuid, boolean on) {
        if (on) if__3.remove(uuid);
        else if__3.add(uuid);
    }
}
