/*
 * Checks what the action bar shows for the wild and coast ultimates: ready hints, charge
 * percentage, active timers and per-ability cooldowns. It also checks how two statuses share the
 * bar. The second test calls the ActionBarCoordinator service by reflection, as another plug-in
 * would, and checks ordering by priority, replacement by id, blank text, clearing and expiry.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** ultimate status in the action bar, and the ActionBarCoordinator's slots as another plug-in uses them. */
class ActionBarTest extends ConsoleTest {

    @Test
    void wildAndCoastStatusInTheActionBar() {
        // Upgraded wild armor needs no charge and shows ready at once, while coast starts at 0%.
        String out = run("join Alice", "join Bob", "armor Alice wild powertrims:upgraded", "armor Bob coast powertrims:upgraded", "tick 20");
        assertTrue(out.contains("[Alice] actionbar: Ult Ready (Shift+1)"), out);
        assertTrue(out.contains("[Bob] actionbar: Tidal Charge: 0%"), out);
        // Seven hits dealt by Bob raise his charge to 70%, 10% per hit.
        run(Collections.nCopies(7, "hit Bob Alice 1").toArray(new String[0]));
        out = run("tick 20", "sneak Alice on", "slot Alice 0", "tick 42");
        assertTrue(out.contains("[Bob] actionbar: Tidal Charge: 70%"), out);
        // Sneaking and pressing slot 0 starts the wild ultimate: a 30-second timer and three ready
        // abilities keyed to 7, 8 and 9.
        assertTrue(out.contains("[Alice] actionbar: Wild: 30s | 7️:✓ | 8️:✓ | 9️:✓"), out);
        out = run("slot Alice 8", "hit Bob Alice 1", "hit Bob Alice 1", "hit Bob Alice 1", "tick 20");
        // Slot 8 uses ability 9, and the regex accepts 30 or 29 seconds and 10.0 or 9.x, so a tick
        // boundary during the run does not fail it.
        assertTrue(out.matches("(?s).*\\[Alice] actionbar: Wild: (30|29)s \\| 7️:✓ \\| 8️:✓ \\| 9️:(10.0|9.\\d)\n.*"), out);
        // Three more hits bring Bob to 100%; coast's ultimate key is Shift+2, slot index 1 plus
        // one.
        assertTrue(out.contains("[Bob] actionbar: Ult Ready (Shift+2)"), out);
        out = run("sneak Bob on", "slot Bob 1", "tick 40", "armor Bob wild powertrims:upgraded", "tick 20");
        assertTrue(out.contains("[Bob] actionbar: Deity Form: ACTIVE | Tidal Harbinger: READY | Abyssal Gaze: READY | Riptide Surge: READY\n"), out);
        // Once Bob also wears wild armor, both statuses share the bar, and the alternation accepts
        // them in either order.
        assertTrue(out.matches("(?s).*\\[Bob] actionbar: (Deity Form: ACTIVE \\|.* Riptide Surge: READY \\| Ult Ready \\(Shift\\+1\\)"
                + "|Ult Ready \\(Shift\\+1\\) \\| Deity Form: ACTIVE .*READY)\n.*"), out);
    }

    /** Calls the coordinator service's setSlot or clearSlot, as another plug-in would. */
    private String slot(String id, int priority, String text, long ms) throws Exception {
        // The coordinator is found by its simple name among the known services, and its methods
        // are called by reflection.
        Player alice = console.server().getPlayerExact("Alice");
        for (Class<?> c : console.server().getServicesManager().getKnownServices()) {
            if (!c.getSimpleName().equals("ActionBarCoordinator")) continue;
            Object coordinator = console.server().getServicesManager().getRegistration(c).getProvider();
            // A null text clears the slot; any other text sets it with the given priority and
            // lifetime in milliseconds.
            if (text == null) c.getMethod("clearSlot", Player.class, String.class).invoke(coordinator, alice, id);
            else c.getMethod("setSlot", Player.class, String.class, int.class, String.class, long.class).invoke(coordinator, alice, id, priority, text, ms);
        }
        return run("tick 4");
    }

    @Test
    void coordinatorOrdersReplacesRemovesAndExpiresSlots() throws Exception {
        assertTrue(run("join Alice", "armor Alice wild powertrims:upgraded", "tick 10").contains("[Alice] actionbar: Ult Ready (Shift+1)"));
        // Priority 5 puts "Mana" before the ult status and priority 0 puts it after, so the ult
        // status sorts between those two.
        assertEquals("[Alice] actionbar: Mana 10 | Ult Ready (Shift+1)\n", slot("mana", 5, "Mana 10", 60000));
        assertEquals("[Alice] actionbar: Ult Ready (Shift+1) | Mana 9\n", slot("mana", 0, "Mana 9", 60000));
        // Setting the same id replaces the earlier text. Blank text shows nothing, not even a
        // separator.
        assertEquals("[Alice] actionbar: Ult Ready (Shift+1)\n", slot("mana", 5, " ", 60000));
        // A lifetime of Long.MAX_VALUE does not wrap into an expired slot.
        assertEquals("[Alice] actionbar: Forever | Ult Ready (Shift+1)\n", slot("mana", 5, "Forever", Long.MAX_VALUE));
        assertEquals("[Alice] actionbar: Ult Ready (Shift+1)\n", slot("mana", 0, null, 0));
        // This slot lives 300 ms of wall-clock time, so the test sleeps 350 ms rather than
        // ticking.
        assertEquals("[Alice] actionbar: Gone | Ult Ready (Shift+1)\n", slot("x", 9, "Gone", 300));
        Thread.sleep(350);
        assertEquals("[Alice] actionbar: Ult Ready (Shift+1)\n", run("tick 4"));
    }
}
