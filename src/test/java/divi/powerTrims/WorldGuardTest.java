package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** the plug-in's WorldGuard flag denied in a region stops abilities, ultimates and the trap cage. */
class WorldGuardTest extends ConsoleTest {
    /**
     * Turns on the WorldGuard hook for this class only.
     */
    @Override
    protected boolean worldGuard() {
        return true;
    }

    @Test
    void deniedRegionStopsAbilitiesUltimatesAndCage() {
        // The denied region covers Alice, so the dune cast is refused with the plug-in's message.
        String ability = run("join Alice", "armor Alice dune", "tick", "region deny -5 -5 5 5", "cmd Alice pt ability dune");
        assertTrue(ability.contains("[Alice] chat: [PowerTrims] You cannot use this ability in the current region."), ability);
        assertFalse(ability.contains("Sandstorm unleashed!"), ability);

        // The ultimate is refused with its own message and fires no event.
        String ult = run("armor Alice wild powertrims:upgraded", "tick", "sneak Alice on", "slot Alice 0");
        assertTrue(ult.contains("[Alice] chat: You cannot use abilities in this region!"), ult);
        assertFalse(ult.contains("TrimUltimateActivateEvent"), ult);

        // Bob stands in a denied region, Carol in an allowed one, Dave in an allowed one beside a denied
        // region that his cage would reach into; all are tethered by the wild form.
        String form = run("join Bob", "tp Bob 3 64 0.5", "join Carol", "tp Carol -3 64 0.5", "join Dave", "tp Dave 0.5 64 4.5",
                "region allow -5 -5 5 5", "region deny 2 -1 4 1", "region deny 1 3 1 6", "slot Alice 0", "tick 25");
        assertTrue(form.contains("[Alice] chat: The jungle flows through you!"), form);

        String trap = run("slot Alice 7", "show Bob", "show Carol", "show Dave");
        // Two refusals: Bob in a denied region, and Dave, whose cage would reach one.
        assertEquals(2, trap.split("\\[Alice\\] chat: Cannot place trap cage here!").length - 1, trap);
        assertTrue(trap.contains("show: Bob effects none"), trap);
        assertTrue(trap.contains("show: Carol effects SLOWNESS"), trap);
        assertTrue(trap.contains("show: Dave effects none"), trap);
        // Inside the deny region by Dave, so no partial cage is left there.
        assertEquals("AIR", console.server().getWorlds().get(0).getBlockAt(1, 64, 4).getType().name());

        // In an allowed region the dune ability works again.
        String back = run("armor Alice dune", "tick", "cmd Alice pt ability dune");
        assertTrue(back.contains("[Alice] chat: [Dune] Sandstorm unleashed!"), back);
    }
}
