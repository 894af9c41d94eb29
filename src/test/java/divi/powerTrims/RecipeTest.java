/*
 * Checks the recipe viewer, the recipe editor and the custom duplication recipes they show. The
 * viewer opens with pt recipe or ptrecipe and only displays. The editor is refused to Bob, who is
 * not an operator; it takes items placed in a grid and, on save, writes the trim's custom_dupe
 * section to config.yml and registers the recipe. Reload and plug-in start register each enabled
 * custom_dupe section and drop one turned off. The dupe helper writes sections straight into the
 * file, and menu reads an open menu back as text.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.console.Console;

/** the recipe viewer, the recipe editor and the custom duplication recipes. */
class RecipeTest extends ConsoleTest {

    /** Title and filled slots (panes left out) of NAME's open menu. */
    private String menu(String name) {
        // Because && binds tighter than ||, the filter keeps the open line plus slot lines that
        // are not black panes; a closed menu leaves only "open nothing".
        String p = "show: " + name + " ";
        return run("show " + name).lines().filter(l -> l.startsWith(p + "open ")
                || l.startsWith(p + "slot ") && !l.contains("BLACK_STAINED")).collect(Collectors.joining("\n"));
    }

    private String file() throws Exception {
        return Files.readString(data.resolve("config.yml"));
    }

    /** Replaces the custom_dupe settings of a trim (enabled, shaped, yield, shape, ingredients). */
    private void dupe(String trim, boolean enabled, boolean shaped, int yield, String shape, String ingredients) throws Exception {
        String text = file();
        // The search for the custom_dupe header starts from the trim's top-level key, so another
        // trim's section earlier in the file cannot match.
        int at = text.indexOf("\n  custom_dupe:\n", text.indexOf("\n" + trim + ":\n"));
        // The section is taken to run to the next blank line; if there is none, the rewrite ends
        // the file right after the new section.
        int end = text.indexOf("\n\n", at + 1);
        // Everything from the header to that blank line is replaced, so old keys are dropped and
        // shape and ingredients become single-quoted strings. Only the file changes: a reload or
        // restart must follow before the recipe takes effect.
        Files.writeString(data.resolve("config.yml"), text.substring(0, at) + "\n  custom_dupe:\n    enabled: " + enabled
                + "\n    shaped: " + shaped + "\n    yield_amount: " + yield + "\n    shape: '" + shape
                + "'\n    ingredients: '" + ingredients + "'" + (end < 0 ? "\n" : text.substring(end)));
    }

    private static int count(String text, String part) {
        // Split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches even at the end ("a,b," on "," gives 3 pieces and 2 matches);
        // Pattern.quote makes part literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void recipeViewer() throws Exception {
        run("join Bob", "join Alice", "op Alice");
        // The default dune recipe is disabled, so Bob gets a message instead of a menu, while
        // Alice, an operator, still opens the viewer, with the trim name given in capitals.
        assertTrue(run("cmd Bob pt recipe dune").contains("[Bob] chat: This recipe is currently disabled."));
        run("cmd Alice pt recipe DUNE");
        String m = menu("Alice");
        assertTrue(m.contains("open \"Recipe: Dune\""), m);
        // The 3×3 grid occupies slots 12–14, 21–23 and 30–32 of a nine-wide menu, the info item
        // sits at 4, and the result with its yield sits at 25.
        for (String s : new String[] { "slot 4 CRAFTING_TABLE x1 \"Recipe Info\"", "slot 12 DIAMOND x1", "slot 13 DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x1",
                "slot 22 SANDSTONE x1", "slot 32 DIAMOND x1", "slot 25 DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x2 \"Dune Template\"" })
            assertTrue(m.contains(s), s + "\n" + m);
        // One open line plus twelve filled non-pane slots.
        assertEquals(13, m.lines().count(), m);
        // Viewer clicks are cancelled and leave the slot unchanged; slot 49 closes the menu.
        assertTrue(run("click Alice 12").contains("click: cancelled"));
        assertTrue(menu("Alice").contains("slot 12 DIAMOND x1"));
        run("click Alice 49");
        assertEquals("show: Alice open nothing", menu("Alice"));

        // The two-row shape "S,S" puts its cells in the grid's first column (12 and 21), and yield
        // 4 shows on the result; Bob can now open it because it is enabled.
        dupe("dune", true, true, 4, "S,S", "S=SAND");
        run("cmd console pt reload", "cmd Bob ptrecipe dune");
        m = menu("Bob");
        assertTrue(m.contains("open \"Recipe: Dune\"") && m.contains("slot 12 SAND x1") && m.contains("slot 21 SAND x1"), m);
        assertTrue(m.contains("slot 25 DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x4"), m);
        // At least one of the three lines gives "Invalid trim name.", and each alias prints its
        // own usage line.
        String out = run("cmd Bob ptrecipe shaper", "cmd Bob ptrecipe", "cmd Bob pt recipe dune eye");
        assertTrue(out.contains("[Bob] chat: Invalid trim name."), out);
        assertTrue(out.contains("[Bob] chat: Usage: /ptrecipe <trim>") && out.contains("[Bob] chat: Usage: /pt recipe <trim>"), out);
    }

    @Test
    void recipeEditor() throws Exception {
        run("join Bob", "join Alice", "op Alice");
        assertTrue(run("cmd Bob ptrecipeeditor dune").contains("[Bob] chat: You don't have permission to use this command!"));
        run("cmd Alice ptrecipeeditor dune");
        assertTrue(menu("Alice").contains("open \"Recipe Editor: Dune\""));
        // A save with an empty grid is refused.
        assertTrue(run("click Alice 49").contains("[PowerTrims] Cannot save an empty recipe!"));
        // Slot 4 is outside the grid, so only the three grid placements report done, and slot 4
        // stays empty.
        String out = run("place Alice 12 DIAMOND", "place Alice 13 STONE", "place Alice 22 DIAMOND", "place Alice 4 DIAMOND");
        assertEquals(3, count(out, "place: done"), out);
        assertFalse(menu("Alice").contains("slot 4 DIAMOND"));
        // The saved recipe maps DIAMOND from slot 12 to A and STONE from slot 13 to B, leaves
        // empty cells as spaces, and writes the rows to config.yml joined by commas. It keeps
        // yield_amount 2, is registered without a reload, and the settings menu opens.
        out = run("click Alice 49", "recipes");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Visual recipe saved and active for Dune!"), out);
        assertTrue(out.contains("recipes: powertrims:dune_custom_dupe -> DUNE_ARMOR_TRIM_SMITHING_TEMPLATE x2 shaped [AB ][ A ][   ] A=[DIAMOND] B=[STONE]"), out);
        String f = file();
        assertTrue(f.contains("    enabled: true\n    shaped: true\n    yield_amount: 2\n    shape: 'AB , A ,   '\n"), f);
        assertTrue(f.contains("A=DIAMOND") && f.contains("B=STONE"), f);
        assertTrue(menu("Alice").contains("open \"⚙ Dune Settings\""));
        // the grid's items went back to Alice
        assertTrue(run("show Alice").contains("show: Alice inventory 0=DIAMOND x2, 1=STONE x1\n"));

        // the settings menu's editor button; clear and cancel
        run("click Alice 51", "place Alice 30 SAND");
        // Settings slot 51 reopens an empty editor, where SAND is placed in a grid cell.
        assertTrue(menu("Alice").contains("open \"Recipe Editor: Dune\"") && menu("Alice").contains("slot 30 SAND x1"));
        // Slot 45 clears the grid and returns the SAND to the inventory as a new stack in slot 2.
        run("click Alice 45");
        assertFalse(menu("Alice").contains("SAND"));
        assertTrue(run("show Alice").contains("show: Alice inventory 0=DIAMOND x2, 1=STONE x1, 2=SAND x1\n"));
        // a stack placed in the grid is cut to one, the rest goes back; what is left comes back on cancel
        Bukkit.getPlayer("Alice").setItemOnCursor(new ItemStack(Material.COBBLESTONE, 5));
        // A five-stack click leaves one cobblestone in the cell; after a tick the other four show
        // up in inventory slot 3.
        run("click Alice 12", "tick");
        assertTrue(menu("Alice").contains("slot 12 COBBLESTONE x1"));
        assertTrue(run("show Alice").contains("inventory 0=DIAMOND x2, 1=STONE x1, 2=SAND x1, 3=COBBLESTONE x4\n"));
        // Slot 53 cancels: the cell's cobblestone goes back and merges into slot 3 as x5, and the
        // settings menu reopens.
        run("click Alice 53");
        assertTrue(menu("Alice").contains("open \"⚙ Dune Settings\""));
        assertTrue(run("show Alice").contains("3=COBBLESTONE x5\n"));
    }

    @Test
    void dupeRecipes() throws Exception {
        // Sentry is shaped with yield 2; bolt is shapeless with an empty shape and lists one
        // ingredient per key.
        dupe("sentry", true, true, 2, "DTD,DBD,DDD", "D=DIAMOND;T=SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE;B=COBBLESTONE");
        dupe("bolt", true, false, 1, "", "D=DIAMOND;T=BOLT_ARMOR_TRIM_SMITHING_TEMPLATE");
        String sentry = "recipes: powertrims:sentry_custom_dupe -> SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE x2 shaped [DTD][DBD][DDD]"
                + " D=[DIAMOND] T=[SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE] B=[COBBLESTONE]";
        String bolt = "recipes: powertrims:bolt_custom_dupe -> BOLT_ARMOR_TRIM_SMITHING_TEMPLATE x1 shapeless [[DIAMOND], [BOLT_ARMOR_TRIM_SMITHING_TEMPLATE]]";
        // The sections are only written so far, so nothing is registered until the reload.
        assertTrue(run("recipes").contains("recipes: 0"));
        String out = run("cmd console pt reload", "recipes");
        assertTrue(out.contains("recipes: 2") && out.contains(sentry) && out.contains(bolt), out);

        // on enable
        console.stop();
        // Restarting on the same data dir registers the saved sections at enable and logs each
        // one.
        console = Console.start(Path.of("target/classes"), data, false);
        assertTrue(console.startOutput().contains("INFO: Registered shaped custom dupe recipe for sentry"), console.startOutput());
        out = run("recipes");
        assertTrue(out.contains("recipes: 2") && out.contains(sentry) && out.contains(bolt), out);

        // a recipe turned off is removed on reload
        Files.writeString(data.resolve("config.yml"), file().replaceFirst("enabled: true", "enabled: false"));
        out = run("cmd console pt reload", "recipes");
        assertTrue(out.contains("recipes: 1") && out.contains(bolt) && !out.contains("sentry_custom_dupe"), out);
    }

    @Test
    void recipeStringParsing() throws Exception {
        // shaped: alternatives, an unknown material (its cells stay empty), a long key, parts without one '='
        dupe("sentry", true, true, 3, "DTD,DBD,DDD", "D=DIAMOND,NOPE,AMETHYST_SHARD;T=NOPE_ITEM;BB=COBBLESTONE;X;Y=A=B");
        // shapeless: a count, an unknown material, no yield (2)
        dupe("vex", true, false, 0, "", "D=DIAMOND:3;Q=BOGUS;T=VEX_ARMOR_TRIM_SMITHING_TEMPLATE");
        // A count that is not a number makes registration fail with the NumberFormatException's
        // message.
        dupe("ward", true, false, 2, "", "D=DIAMOND:x;T=WARD_ARMOR_TRIM_SMITHING_TEMPLATE");
        // Rows of unequal length (2 and 3) are rejected as not rectangular.
        dupe("wild", true, true, 2, "DT,DBD", "D=DIAMOND");
        // An empty ingredients string fails before any shape is built.
        dupe("eye", true, true, 2, "DD", "");
        String out = run("cmd console pt reload", "recipes");
        // Only sentry and vex register; the other three each log a warning.
        assertTrue(out.contains("recipes: 2"), out);
        assertTrue(out.contains("powertrims:sentry_custom_dupe -> SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE x3 shaped [DTD][DBD][DDD]"
                + " D=[DIAMOND, AMETHYST_SHARD] T=null B=[COBBLESTONE]"), out);
        assertTrue(out.contains("powertrims:vex_custom_dupe -> VEX_ARMOR_TRIM_SMITHING_TEMPLATE x2 shapeless"
                + " [[DIAMOND], [DIAMOND], [DIAMOND], [VEX_ARMOR_TRIM_SMITHING_TEMPLATE]]"), out);
        assertTrue(out.contains("WARNING: Failed to register custom dupe recipe for ward: For input string: \"x\""), out);
        assertTrue(out.contains("WARNING: Failed to register custom dupe recipe for wild: Crafting recipes must be rectangular"), out);
        assertTrue(out.contains("WARNING: Failed to register custom dupe recipe for eye: Ingredients string is empty"), out);

        run("join Alice", "cmd Alice ptrecipe sentry");
        String m = menu("Alice");
        // The viewer shows the first alternative, DIAMOND, leaves T's cell at slot 13 empty, and
        // shows the yield of 3.
        assertTrue(m.contains("slot 12 DIAMOND x1") && m.contains("slot 22 COBBLESTONE x1") && !m.contains("slot 13 "), m);
        assertTrue(m.contains("slot 25 SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE x3"), m);
        run("cmd Alice ptrecipe vex");
        m = menu("Alice");
        // The three diamonds appear as three single slots, besides the template ingredient.
        assertEquals(3, count(m, "DIAMOND x1"), m);
        assertTrue(m.contains("VEX_ARMOR_TRIM_SMITHING_TEMPLATE x1") && m.contains("slot 25 VEX_ARMOR_TRIM_SMITHING_TEMPLATE x2"), m);
        // the viewer keeps a bad count as 1
        run("cmd Alice ptrecipe ward");
        assertEquals(1, count(menu("Alice"), "DIAMOND x1"));
    }
}
