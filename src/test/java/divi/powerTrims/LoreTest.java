/*
 * Checks the lore the plug-in prints for a trim through the console's lore command. It covers one
 * trim's built-in text, how placeholders render after config.yml edits, and how a disabled trim, a
 * disabled ability or an empty passive list changes the lines. Each test edits through editConfig,
 * which reloads, so the lore read afterwards reflects the edited values.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** TrimConfig display name and lore, with placeholders and disabled sections. */
class LoreTest extends ConsoleTest {

    @Test
    void loreOfATrim() {
        // The default dune duration renders as 10 seconds, and FIRE_RESISTANCE:0 shows its level
        // as I, one above the stored number.
        String out = run("lore dune");
        assertTrue(out.contains("lore: name = \u0f04 Dune Trim \u0f04\n"), out);
        assertTrue(out.contains("lore: | ✧ Unleash a powerful sandstorm lasting 10 seconds\n"), out);
        assertTrue(out.contains("lore: | ✧ Grants Fire Resistance I\n"), out);
    }

    @Test
    void placeholderRules() throws Exception {
        // Each regex matches only its first hit, so the first "primary: duration: 200" block is
        // the one edited; the sandstorm line below shows it is dune's.
        editConfig("  primary:\n    duration: 200", "  primary:\n    cooldown: 90000\n    duration: 1300",
                "  dune:\n  - FIRE_RESISTANCE:0", "  dune:\n  - FIRE_RESISTANCE:0\n  - SPEED:5\n  - GLOWING",
                "snout:\n  custom_dupe:", "snout:\n  primary:\n    cooldown: 120000\n    minion_health: 5\n    minion_damage: 4.0\n  custom_dupe:",
                "  spire:\n  - SPEED:1", "  spire:\n  - SPEED:1\n  - HASTE:2",
                "wild:\n  ult:", "wild:\n  passive:\n    cooldown_seconds: 60\n  ult:");
        String out = run("lore dune", "lore snout", "lore spire", "lore wild");
        // The expected text treats duration as ticks (1300 / 20 = 65 s, shown as 1m 5s) and
        // cooldown as milliseconds (90000 → 90 s, shown as 1m 30s).
        assertTrue(out.contains("lore: | ✧ Unleash a powerful sandstorm lasting 1m 5s\n"), out);
        assertTrue(out.contains("lore: | ⏳ Cooldown: 1m 30s\n"), out);
        // Levels are the stored number plus one (SPEED:5 → Speed 6), an effect with no level keeps
        // its raw name, and three effects are joined with a comma and "and".
        assertTrue(out.contains("lore: | ✧ Grants Fire Resistance I, Speed 6 and GLOWING\n"), out);
        // No minion_spawn_count was set, so that placeholder is left in the text unreplaced.
        assertTrue(out.contains("lore: | ✧ Summons {snout.primary.minion_spawn_count} Wither Skeletons"), out);
        // minion_health 5 renders as 2.5 Hearts (5 / 2), and damage 4.0 renders without its
        // decimal.
        assertTrue(out.contains("lore: | ✧ Each minion has 2.5 Hearts and deals 4 Damage\n"), out);
        // The snout cooldown of 120000 renders as "2 minutes", not the "1m 30s" form, and wild's
        // cooldown_seconds 60 renders as "60 seconds".
        assertTrue(out.contains("lore: | ⏳ Cooldown: 2 minutes\n"), out);
        assertTrue(out.contains("lore: | ✧ Grants Speed II and Haste III while wearing Full Spire Trim Armor\n"), out);
        assertTrue(out.contains("lore: | ⏳ Cooldown: 60 seconds\n"), out);
    }

    @Test
    void disabledSections() throws Exception {
        // The lazy "[\s\S]*?" after "abilities:" reaches the first "  eye: true" below that key,
        // and $1 puts the skipped text back unchanged.
        editConfig("  wild: true\n", "  wild: false\n", "(abilities:[\\s\\S]*?)  eye: true", "$1  eye: false",
                "  vex:\n  - SPEED:0", "  vex:\n  - none");
        // assertEquals makes this the entire output: a disabled trim prints only its name and the
        // disabled notice.
        assertEquals("lore: name = \u0f04 Wild Trim \u0f04\nlore: | \nlore: | ✘ Trim Disabled ✘\nlore: | This trim is currently disabled.\n",
                run("lore wild"));
        String eye = run("lore eye");
        assertTrue(eye.contains("lore: | ✘ Primary Ability: Disabled\nlore: | \nlore: | ❖ Passive Ability: Night Vision I ❖\n"), eye);
        assertFalse(eye.contains("Reveals"), eye);
        String vex = run("lore vex");
        assertTrue(vex.contains("lore: | ✘ Passive Ability: No Passive\nlore: | \nlore: | ❖ Disrupt Ability: True Invisibility ❖\n"), vex);
        assertFalse(vex.contains("while wearing Full Vex"), vex);
        // Shaper prints a name line and no lore lines at all.
        assertEquals("lore: name = SHAPER TRIM\n", run("lore shaper"));
    }
}
