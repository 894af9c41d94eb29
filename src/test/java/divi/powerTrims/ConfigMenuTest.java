/*
 * Drives /pt config by clicks and chat in the trims menu and the per-trim settings menu, then
 * checks what reaches config.yml. It covers opening and permissions, toggling, stepping values by
 * click type, typed input and its parsing, and undo, reset and save. It also covers paging through
 * many keys. Values change in memory until slot 49 saves them; reading the file afterwards shows
 * what was saved.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** /pt config, the trims menu (TrimConfigMenu) and the per-trim settings menu (TrimSettingsMenu). */
class ConfigMenuTest extends ConsoleTest {

    /** Title and filled slots (panes left out) of Alice's open menu. */
    private String menu() {
        // Keeps only the title line and the filled slot lines; black panes are left out, so
        // assertions see content alone.
        return run("show Alice").lines().filter(l -> l.startsWith("show: Alice open ")
                || l.startsWith("show: Alice slot ") && !l.contains("BLACK_STAINED")).collect(Collectors.joining("\n"));
    }

    private String file() throws Exception {
        return Files.readString(data.resolve("config.yml"));
    }

    private void edit(String from, String to) throws Exception {
        String text = file();
        // Asserting that the text is present first means a replace that matches nothing fails the
        // test.
        assertTrue(text.contains(from), from);
        Files.writeString(data.resolve("config.yml"), text.replace(from, to));
    }

    @Test
    void configMenu() throws Exception {
        // The menu's permission comes from config, so this edit plus a console reload makes the
        // menu ask for my.menu.
        edit("permission: powertrims.admin", "permission: my.menu");
        run("cmd console pt reload", "join Alice");
        String out = run("cmd Alice pt config");
        assertTrue(out.contains("[Alice] chat: Required: my.menu"), out);
        run("op Alice", "cmd Alice pt config");
        String m = menu();
        assertTrue(m.contains("open \"⚙ PowerTrims Config\""), m);
        assertTrue(m.contains("slot 16 DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x1 \"Dune Trim\""), m);

        // A right click toggles the trim and writes the file at once, and the trims menu stays
        // open.
        out = run("click Alice 16 RIGHT", "tick", "api Alice dune");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Dune has been disabled."), out);
        assertTrue(out.contains("isTrimEnabled(dune) = false"), out);
        // The "coast: true" before it pins the match to the trims list.
        assertTrue(file().contains("  coast: true\n  dune: false\n"));
        assertTrue(menu().contains("open \"⚙ PowerTrims Config\""));

        // A left click on the same item opens that trim's settings.
        run("click Alice 16");
        m = menu();
        assertTrue(m.contains("open \"⚙ Dune Settings\""), m);
        assertTrue(m.contains("slot 13 DIAMOND_SWORD x1 \"Primary Settings\""), m);
        run("click Alice 13");
        m = menu();
        assertTrue(m.contains("open \"⚙ Dune - Primary\"") && m.contains("slot 10 REPEATER x1 \"Duration\""), m);
        // A left click on Duration adds 20 before slot 45 goes back.
        run("click Alice 10", "click Alice 45");
        assertTrue(menu().contains("open \"⚙ Dune Settings\""));

        // A drop click starts typed input, and the typed chat is cancelled so it is not broadcast.
        out = run("click Alice 12 DROP", "chat Alice 55", "tick");
        assertTrue(out.contains("Editing: Cooldown") && out.contains("Current value: 40"), out);
        assertTrue(out.contains("chat: cancelled") && out.contains("Value updated to 55"), out);
        assertTrue(menu().contains("open \"⚙ Dune Settings\""));
        assertTrue(run("click Alice 49", "tick").contains("Configuration saved and applied!"));
        // Cooldown 55 and duration 200 + 20 = 220 are saved together.
        assertTrue(file().contains("  cooldown: 55\n  primary:\n    duration: 220\n"), file());
        // the menu reopened after saving still answers clicks
        assertTrue(run("click Alice 48").contains("Changes reverted in-memory."));

        // Slot 49 in the trims root reloads the plugin instead of saving one trim.
        run("click Alice 45");
        out = run("click Alice 49", "tick");
        assertTrue(out.contains("[PowerTrims] Plugin reloaded successfully!"), out);
        assertTrue(menu().contains("open \"⚙ PowerTrims Config\""));
        // Slot 53 closes the menu.
        run("click Alice 53");
        assertEquals("show: Alice open nothing", menu());
    }

    @Test
    void valueClicksStepByType() throws Exception {
        // Cooldown: 40 + 1 + 10 - 1 = 50. Duration: 200 - 20 = 180, then -200 is floored at 0,
        // then +20 gives 20.
        run("join Alice", "op Alice", "cmd Alice pt config dune");
        // root: boolean toggles, a list stays, an integer steps 1 / 10
        run("click Alice 10", "click Alice 11", "click Alice 12", "click Alice 12 SHIFT_LEFT", "click Alice 12 RIGHT");
        // primary: "duration" steps 20 / 200 floored at 0, doubles 0.1 / 1.0 floored at 0, middle = default
        run("click Alice 13", "click Alice 10 RIGHT", "click Alice 10 SHIFT_RIGHT", "click Alice 10",
                "click Alice 11 SHIFT_RIGHT", "click Alice 12", "click Alice 13 SHIFT_RIGHT",
                "click Alice 14 SHIFT_LEFT", "click Alice 14 MIDDLE", "click Alice 15 RIGHT", "click Alice 49", "tick");
        String f = file();
        // The first root click flipped the Enabled flag to false.
        assertTrue(f.contains("  coast: true\n  dune: false\n"), f);
        // Clicking the list left it unchanged.
        assertTrue(f.contains("  dune:\n  - FIRE_RESISTANCE:0\n"), f);
        assertTrue(f.contains("  cooldown: 50\n  primary:\n    duration: 20\n    effect_radius: 7.0\n"
                + "    vertical_reach: 3.1\n    pull_strength: 0.0\n    lift: 0.4\n    damage: 3.9\n"), f);
    }

    @Test
    void chatValueInput() throws Exception {
        run("join Alice", "op Alice", "hold Alice DIAMOND", "cmd Alice pt config dune");
        // "abc" is rejected and input stays open. 7.5 is rounded to 8 for the integer cooldown.
        String out = run("click Alice 12 DROP", "chat Alice abc", "chat Alice 7.5", "tick");
        assertTrue(out.contains("[PowerTrims] Invalid number! Please enter a valid number."), out);
        assertTrue(out.contains("Value updated to 8"), out);
        // A boolean takes "no" as Disabled and refuses "maybe", with the number message.
        out = run("click Alice 10 DROP", "chat Alice maybe", "chat Alice no", "tick");
        assertTrue(out.contains("Invalid number!") && out.contains("Value updated to Disabled"), out);
        // A comma-separated answer becomes separate list entries.
        out = run("click Alice 11 DROP", "chat Alice SPEED:1, HASTE:0", "tick");
        assertTrue(out.contains("Current value: FIRE_RESISTANCE:0") && out.contains("Value updated to SPEED:1, HASTE:0"), out);
        // 0.125 is stored rounded to two places, 0.13.
        out = run("click Alice 13", "click Alice 11 DROP", "chat Alice 0.125", "tick");
        assertTrue(out.contains("Value updated to 0.13"), out);
        // A text field keeps the comma as part of one string. Holding an item offers to copy its
        // name.
        out = run("click Alice 14", "click Alice 13 DROP", "chat Alice A,A", "tick");
        assertTrue(out.contains("(text)") && out.contains("💡 [Click to copy held item name]"), out);
        assertTrue(out.contains("Value updated to A,A"), out);

        run("cmd Alice pt config wild", "click Alice 12");
        // Tick fields are entered in seconds: 2.5 s × 20 = 50 ticks.
        out = run("click Alice 16 DROP", "chat Alice 2.5", "tick");
        assertTrue(out.contains("(in seconds)") && out.contains("Value updated to 2.5s (50 ticks)"), out);
        // By the second edit it reads 70 ticks. "cancel" ends input, so the next chat line is
        // ordinary public chat.
        out = run("click Alice 12", "click Alice 16", "click Alice 16 DROP", "chat Alice cancel", "chat Alice hello", "tick");
        assertTrue(out.contains("Current value: 3.5s (70 ticks)"), out);
        assertTrue(out.contains("[PowerTrims] Input cancelled.") && out.contains("[Alice] chat: <Alice> hello"), out);
        assertTrue(menu().contains("open \"⚙ Wild Settings\""));
        run("click Alice 49", "tick");
        String f = file();
        for (String s : new String[] { "  coast: true\n  dune: false\n", "  dune:\n  - SPEED:1\n  - HASTE:0\n",
                "  cooldown: 8\n", "effect_radius: 0.13\n", "shape: A,A\n", "slam_weakness_duration_ticks: 70\n" })
            assertTrue(f.contains(s), s);
    }

    @Test
    void undoKeepsTheFirstValueAndResetRestoresDefaults() throws Exception {
        run("join Alice", "op Alice", "cmd Alice pt config dune");
        // Two increments then undo return 40, the value before the first change, not 41.
        String out = run("click Alice 12", "click Alice 12", "click Alice 48", "click Alice 12 DROP");
        assertTrue(out.contains("Changes reverted in-memory.") && out.contains("Current value: 40"), out);
        run("chat Alice cancel", "tick", "click Alice 12", "click Alice 49", "tick");
        // After undo, a single increment is saved as 41.
        assertTrue(file().contains("  cooldown: 41\n"));
        // saved values have nothing left to undo
        assertTrue(run("click Alice 48", "click Alice 12 DROP").contains("Current value: 41"));
        // These unsaved changes exist only for the reset to discard.
        run("chat Alice cancel", "tick", "click Alice 10", "click Alice 13", "click Alice 10 SHIFT_LEFT");
        out = run("click Alice 50", "tick");
        assertTrue(out.contains("[PowerTrims] Reset dune to default values."), out);
        String f = file();
        // The check is cut to the trims section because the abilities section has its own dune
        // key.
        assertTrue(f.substring(f.indexOf("\ntrims:"), f.indexOf("\nabilities:")).contains("  coast: true\n  dune: true\n"), f);
        assertTrue(f.contains("  cooldown: 40\n  primary:\n    duration: 200\n"), f);
        assertTrue(menu().contains("open \"⚙ Dune - Primary\""));
        // middle click resets the Enabled flag to a boolean too, which a left click then toggles
        run("click Alice 45", "click Alice 10 MIDDLE", "click Alice 10", "click Alice 49", "tick");
        f = file();
        assertTrue(f.substring(f.indexOf("\ntrims:"), f.indexOf("\nabilities:")).contains("  coast: true\n  dune: false\n"), f);
    }

    @Test
    void settingsPages() throws Exception {
        // Inserts 30 keys, k10 to k39, right after the vex header.
        StringBuilder keys = new StringBuilder("\nvex:\n");
        for (int i = 0; i < 30; i++) keys.append("  k").append(10 + i).append(": 1\n");
        edit("\nvex:\n", keys.toString());
        run("cmd console pt reload", "join Alice", "op Alice", "cmd Alice pt config vex");
        String m = menu();
        // Page 1 ends with K35 in slot 43; the first page has no previous arrow.
        assertTrue(m.contains("slot 43 REPEATER x1 \"K35\"") && m.contains("slot 47 PAPER x1 \"Page 1/2\""), m);
        assertTrue(m.contains("slot 52 SPECTRAL_ARROW x1 \"Next Page ▶\"") && !m.contains("slot 46 "), m);
        // The second click lands on the last page, which has no next arrow, so it stays put.
        run("click Alice 52", "click Alice 52");
        m = menu();
        // Page 2 starts at K36, so no key is lost or repeated across the break.
        assertTrue(m.contains("slot 10 REPEATER x1 \"K36\"") && m.contains("slot 14 CHEST x1 \"Custom_dupe Settings\""), m);
        assertTrue(m.contains("slot 46 SPECTRAL_ARROW x1 \"◀ Previous Page\"") && m.contains("\"Page 2/2\""), m);
        assertFalse(m.contains("slot 52 "), m);
        run("click Alice 46");
        assertTrue(menu().contains("\"Page 1/2\""));
        // middle click on a key with no default keeps its value
        run("click Alice 12 MIDDLE");
        assertTrue(menu().contains("slot 12 REPEATER x1 \"K10\""));
    }
}
