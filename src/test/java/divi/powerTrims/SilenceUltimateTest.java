/*
 * Drives the silence trim's ultimate on upgraded armor. A sneaking switch to hotbar slot 2 fires
 * TrimUltimateActivateEvent and cancels the slot change. A ritual phase then spreads sculk, gives
 * Bob Darkness and shows a progress title; after it the ultimate turns active and later announces
 * its end. blocks samples three floor blocks at growing distance from the origin to show how far
 * sculk spread and whether it was put back. Death ends either phase without the end message.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** the silence ultimate. */
class SilenceUltimateTest extends ConsoleTest {
    private static final String ON = "armor Alice silence powertrims:upgraded";

    private String blocks() {
        var w = console.server().getWorlds().get(0);
        return w.getBlockAt(0, 63, 0).getType() + " " + w.getBlockAt(5, 63, 5).getType() + " " + w.getBlockAt(7, 63, 7).getType();
    }

    @Test
    void silenceUltimateSpreadsSculkRitualThenActive() throws Exception {
        // Sets both duration_seconds and ritual_seconds to 1; the active phase then ends 20 ticks
        // after turning active.
        editConfig("duration_seconds: 30\n    ritual_seconds: 5", "duration_seconds: 1\n    ritual_seconds: 1");
        String out = run("join Alice", "join Bob", "tp Bob 5 64 5", ON, "sneak Alice on", "slot Alice 2", "tick 9", "show Bob", "api Alice");
        assertTrue(out.contains("event: TrimUltimateActivateEvent player=Alice trimName=Silence trimPattern=silence cancelled=false\nslot: cancelled"), out);
        // After 9 ticks sculk has reached 5,63,5 but not 7,63,7, and Bob at 5,64,5 has Darkness
        // and faces yaw 135.
        assertEquals("SCULK SCULK STONE", blocks());
        assertTrue(out.contains("show: Bob location 5.00 64.00 5.00 yaw 135.00"), out);
        assertTrue(out.contains("show: Bob effects DARKNESS 1"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        out = run("tick 93", "entities");
        assertTrue(out.contains("[Alice] title:  | 0%"), out);
        assertTrue(out.contains("block SCULK scale"), out);
        assertEquals("SCULK SCULK STONE", blocks());
        out = run("tick 21", "api Alice", "entities");
        assertTrue(out.contains("[Alice] title:  | 95%"), out);
        // Once active, the floor is restored and the sculk block displays are gone.
        assertEquals("STONE STONE STONE", blocks());
        assertTrue(out.contains("api: isUltimateActive(Alice) = true"), out);
        assertTrue(out.contains("api: getUltimateInfo(Alice) = UltimateInfo[trimPattern=silence, active=true, available=true]"), out);
        assertFalse(out.contains("block SCULK"), out);
        out = run("tick 20", "api Alice");
        assertTrue(out.contains("[Alice] chat: Your silence ultimate has ended."), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
    }

    @Test
    void deathEndsTransformationAndActiveState() throws Exception {
        editConfig("duration_seconds: 30\n    ritual_seconds: 5", "duration_seconds: 1\n    ritual_seconds: 1");
        // Dying 5 ticks in ends the ritual: the floor is restored, no title follows, and the
        // ultimate never turns active.
        String out = run("join Alice", ON, "sneak Alice on", "slot Alice 2", "tick 5", "die Alice", "tick 120", "api Alice");
        assertEquals("STONE STONE STONE", blocks());
        assertFalse(out.contains("title:"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        // A new activation after death works, and dying while it is active clears the state
        // without the end message.
        out = run("slot Alice 2", "tick 122", "api Alice", "die Alice", "tick 20", "api Alice");
        assertTrue(out.contains("api: isUltimateActive(Alice) = true"), out);
        assertFalse(out.contains("ultimate has ended"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
    }

    @Test
    void ultimateGateAndCancelledEvent() {
        // Nothing fires for armor that is not upgraded, for slot 2 without sneaking, or for slots
        // 1 and 3.
        String out = run("join Alice", "armor Alice silence", "sneak Alice on", "slot Alice 2", ON, "sneak Alice off", "slot Alice 2",
                "sneak Alice on", "slot Alice 1", "slot Alice 3", "tick 2");
        assertFalse(out.contains("TrimUltimateActivateEvent"), out);
        assertFalse(out.contains("slot: cancelled"), out);
        // A listener that cancels the event still sees it reported with cancelled=true, but the
        // slot change goes through and no sculk is placed.
        out = run("cancel TrimUltimateActivateEvent", "slot Alice 2", "tick 2");
        assertTrue(out.contains("event: TrimUltimateActivateEvent player=Alice trimName=Silence trimPattern=silence cancelled=true\n"), out);
        assertFalse(out.contains("slot: cancelled"), out);
        assertEquals("STONE STONE STONE", blocks());
    }
}
