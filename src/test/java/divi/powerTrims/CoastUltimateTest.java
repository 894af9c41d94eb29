/*
 * Follows the coast ultimate from charge to expiry: activation, the enlarged form, its abilities
 * and their cooldown, and the end of the form. It also checks that death, or quitting, ends the
 * form even before it finishes forming. The last test checks the key-press gate and a cancelled
 * activation event.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import org.junit.jupiter.api.Test;

/** the coast ultimate. */
class CoastUltimateTest extends ConsoleTest {
    /**
     * Upgraded coast armor; the ultimate needs it.
     */
    private static final String ON = "armor Alice coast powertrims:upgraded";

    /** Alice deals n hits to Bob (10 charge each). */
    private String hits(int n) {
        // nCopies repeats the same hit step n times.
        return run(Collections.nCopies(n, "hit Alice Bob 1").toArray(new String[0]));
    }

    @Test
    void coastUltimateFromChargeToExpiry() {
        run("join Alice", "join Bob", ON, "sneak Alice on");
        hits(9);
        // Two presses of slot 1 give one activation event; the second press lands while the form
        // is already starting.
        String out = run("hit Bob Alice 1", "slot Alice 1", "hit Bob Alice 1", "slot Alice 1", "tick", "entities", "hit Alice Bob 1", "tick 21", "show Alice");
        assertEquals(1, out.split("TrimUltimateActivateEvent").length - 1, out);
        assertTrue(out.contains("event: TrimUltimateActivateEvent player=Alice trimName=Coast trimPattern=coast cancelled=false\nslot: cancelled"), out);
        // Right after activation there are 5 entities, three of them water or glass block displays
        // still at scale 0.0.
        assertTrue(out.matches("(?s).*entities: 5\n(.*block (WATER|BLUE_STAINED_GLASS) scale 0.0\n){3}.*"), out);
        assertTrue(out.contains("[Alice] chat: [Coast] ** TIDAL DEITY FORM **"), out);
        // The form doubles max health to 40 and scales Alice to 1.20.
        assertTrue(out.contains("show: Alice health 40.00/40.00 scale 1.20"), out);
        assertTrue(out.contains("effects CONDUIT_POWER 1 (39t), DOLPHINS_GRACE 1 (39t), WATER_BREATHING 1 (39t)"), out);
        // Bob is moved away and Alice looks straight down before using slot 6 near Zed.
        out = run("tp Bob 20 64 20", "mob zombie Zed 0.5 64 3", "look Alice 0 90", "slot Alice 6", "tick", "entities", "tick 11", "show Zed", "slot Alice 6");
        // The ability spawns 15 prismarine block displays.
        assertEquals(15, out.split("block PRISMARINE").length - 1, out);
        // Zed drops from 20 to 8 health, 12 damage, and is thrown straight up at 1.20.
        assertTrue(out.contains("show: Zed health 8.00/20.00"), out);
        assertTrue(out.contains("show: Zed velocity 0.00 1.20 0.00"), out);
        // Pressing slot 6 again is refused by its cooldown.
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Trident on cooldown!"), out);
        out = run("look Alice 0 0", "slot Alice 7", "tick 22", "show Zed", "sneak Alice off", "tick", "swap Alice", "show Alice");
        // Slot 7, aimed level, takes Zed from 8 to 3.50.
        assertTrue(out.contains("show: Zed health 3.50/20.00"), out);
        assertTrue(out.contains("[Alice] chat: [Coast] Channeling stopped."), out);
        assertTrue(out.contains("swap: cancelled"), out);
        // Swapping without sneaking is cancelled and gives a dash of 1.80 along +z, the facing of
        // yaw 0.
        assertTrue(out.contains("show: Alice velocity -0.00 -0.00 1.80"), out);
        // After 360 more ticks the form ends and max health and scale return to 20 and 1.00.
        out = run("tick 360", "show Alice", "api Alice");
        assertTrue(out.contains("[Alice] chat: [Coast] Tidal form dissipated."), out);
        assertTrue(out.contains("show: Alice health 20.00/20.00 scale 1.00"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
    }

    @Test
    void formEndsOnDeathAndQuitAlsoDuringTransformation() {
        run("join Alice", "join Bob", ON, "sneak Alice on");
        hits(10);
        // Dying 2 ticks in, before the form is announced, still ends it and restores health and
        // scale.
        String out = run("slot Alice 1", "tick 2", "die Alice", "tick 20", "show Alice", "api Alice");
        assertTrue(out.contains("[Alice] chat: [Coast] Tidal form dissipated."), out);
        assertFalse(out.contains("TIDAL DEITY FORM"), out);
        assertTrue(out.contains("show: Alice health 20.00/20.00 scale 1.00"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        hits(10);
        out = run("slot Alice 1", "tick 25", "die Alice", "api Alice");
        assertTrue(out.contains("TIDAL DEITY FORM"), out);
        assertTrue(out.contains("[Alice] chat: [Coast] Tidal form dissipated."), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        hits(10);
        // Quitting and rejoining also ends the form, and the charge restarts at 0%.
        out = run("slot Alice 1", "tick 25", "quit Alice", "join Alice", ON, "tick 20", "api Alice");
        assertTrue(out.contains("TIDAL DEITY FORM"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        assertTrue(out.contains("[Alice] actionbar: Tidal Charge: 0%"), out);
    }

    @Test
    void ultimateGateAndCancelledEvent() {
        run("join Alice", "join Bob", ON, "sneak Alice on");
        hits(9);
        // No activation fires at 90% charge, with plain armor, without sneaking, or on slots other
        // than 1. None of these presses is cancelled.
        String out = run("slot Alice 1", "hit Alice Bob 1", "armor Alice coast", "slot Alice 1", ON, "sneak Alice off", "slot Alice 1",
                "sneak Alice on", "slot Alice 2", "slot Alice 0", "tick 25");
        assertFalse(out.contains("TrimUltimateActivateEvent"), out);
        assertFalse(out.contains("slot: cancelled"), out);
        // A cancelled activation leaves the slot press uncancelled and the form inactive, and the
        // charge is kept for the next press.
        out = run("cancel TrimUltimateActivateEvent", "slot Alice 1", "tick 25", "api Alice");
        assertTrue(out.contains("event: TrimUltimateActivateEvent player=Alice trimName=Coast trimPattern=coast cancelled=true"), out);
        assertFalse(out.contains("slot: cancelled"), out);
        assertFalse(out.contains("TIDAL DEITY FORM"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        assertTrue(run("slot Alice 1", "tick 25").contains("TIDAL DEITY FORM"));
    }
}
