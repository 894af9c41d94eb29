/*
 * Checks armor trim mixing: how four armor pieces are classified into a primary trim, a secondary
 * trim and a mix state, which ability the swap key casts for each state, and the food a mixed set
 * must have before it casts. Mixing is off by default, so tests that need it call enableMixing;
 * that call also sets the dune and eye cooldowns to 0, so casts within one test can repeat.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** trim mixing from trim_mixing in config.yml; TrimUtil.getSetType and the mixing gate of TrimAbility.canCast. */
class MixingTest extends ConsoleTest {

    /** Turns mixing on and the dune and eye cooldowns off, then reloads. */
    private void enableMixing() throws Exception {
        editConfig("trim_mixing:\n  enabled: false", "trim_mixing:\n  enabled: true",
                "dune:\n  cooldown: 40", "dune:\n  cooldown: 0", "eye:\n  cooldown: 30", "eye:\n  cooldown: 0");
    }

    /**
     * Sets Alice's food level and then runs the lines; the mixing gate checks food before a mixed
     * set casts.
     */
    private String cast(int food, String... lines) {
        Bukkit.getPlayer("Alice").setFoodLevel(food);
        return run(lines);
    }

    @Test
    void mixedSetsCastByTheirKeys() throws Exception {
        // The set is three dune pieces and one eye; with mixing off, a sneaking swap casts
        // nothing.
        String out = run("join Alice", "armor Alice dune,dune,dune,eye", "tick", "sneak Alice on", "swap Alice", "api Alice");
        assertTrue(out.contains("isMixingEnabled() = false"), out); // off by default
        assertFalse(out.contains("Sandstorm"), out);
        enableMixing();
        // A UTILITY set casts its primary, dune, on swap; naming the single eye piece with pt
        // ability does not cast True Sight.
        out = run("swap Alice", "cmd Alice pt ability eye");
        assertTrue(out.contains("[Alice] chat: [Dune] Sandstorm unleashed!"), out); // utility: the primary
        assertFalse(out.contains("True Sight"), out); // not the utility piece
        // On a two-and-two DUAL_CORE set, a sneaking swap casts eye, the set's primaryTrim, and
        // the swap itself is cancelled.
        out = run("armor Alice dune,dune,eye,eye", "tick", "swap Alice");
        assertTrue(out.contains("[Alice] chat: [Eye] True Sight reveals 0 entities.\nswap: cancelled"), out);
        assertFalse(out.contains("Sandstorm"), out);
        // The same DUAL_CORE set without sneaking casts dune, so sneaking picks which of the two
        // cores casts.
        out = run("sneak Alice off", "swap Alice");
        assertTrue(out.contains("[Alice] chat: [Dune] Sandstorm unleashed!\nswap: cancelled"), out);
        assertFalse(out.contains("True Sight"), out);
    }

    @Test
    void setDetectionAndMixingGate() throws Exception {
        run("join Alice", "sneak Alice on");
        enableMixing();
        // Expected TrimSetInfo for each armor list: four of one trim is PURE; 3+1 is UTILITY with
        // the three as primary; 2+2 is DUAL_CORE with eye as primaryTrim; three different trims is
        // INVALID with nulls and zero counts.
        String[][] sets = {
            {"dune", "primaryTrim=dune, secondaryTrim=null, primaryCount=4, secondaryCount=0, mixState=PURE"},
            {"dune,dune,dune,eye", "primaryTrim=dune, secondaryTrim=eye, primaryCount=3, secondaryCount=1, mixState=UTILITY"},
            {"dune,dune,eye,eye", "primaryTrim=eye, secondaryTrim=dune, primaryCount=2, secondaryCount=2, mixState=DUAL_CORE"},
            {"dune,dune,eye,wild", "primaryTrim=null, secondaryTrim=null, primaryCount=0, secondaryCount=0, mixState=INVALID"}};
        for (String[] s : sets) {
            String out = run("armor Alice " + s[0], "api Alice");
            assertTrue(out.contains("getEquippedTrimSet(Alice) = TrimSetInfo[" + s[1] + "]"), out);
        }
        // The INVALID set is still worn here, so neither command casts even with food 2, and no
        // hunger message is printed either.
        String out = cast(2, "cmd Alice pt ability dune", "cmd Alice pt ability eye");
        assertFalse(out.contains("Sandstorm") || out.contains("True Sight") || out.contains("hunger"), out); // 2+1+1
        run("armor Alice dune");
        // A PURE set casts at food 0.
        assertTrue(cast(0, "swap Alice").contains("Sandstorm unleashed!"), "pure: no food needed");
        run("armor Alice dune,dune,dune,eye");
        // A UTILITY set needs 2 food: at 1 the cast is refused with that number in the message,
        // and at 2 it casts.
        out = cast(1, "swap Alice");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Not enough hunger to cast! (Need 2 food)"), out);
        assertFalse(out.contains("Sandstorm"), out);
        assertTrue(cast(2, "swap Alice").contains("Sandstorm unleashed!"));
        run("armor Alice dune,dune,eye,eye");
        // A DUAL_CORE set needs 4 food: at 3 it is refused, and at 4 a sneaking swap casts True
        // Sight.
        out = cast(3, "swap Alice");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Not enough hunger to cast! (Need 4 food)"), out);
        assertFalse(out.contains("True Sight"), out);
        assertTrue(cast(4, "swap Alice").contains("True Sight reveals"));
    }
}
