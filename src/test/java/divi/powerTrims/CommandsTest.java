/*
 * Checks the /pt command's help text, its refusal of unknown subcommands and its permission-gated
 * reload and cooldown reset. It also checks the off-hand toggle and tab completion for /pt,
 * /ptrecipe and /ptrecipeeditor. Config changes are written straight to the data folder's
 * config.yml and take effect only through /pt reload.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The /pt subcommands and the tab completion of the three commands. */
class CommandsTest extends ConsoleTest {

    /** a bare /pt and /pt help show the help text; an unknown subcommand is refused. */
    @Test
    void helpAndUnknownSubcommand() {
        run("join Alice");
        // A bare /pt and /pt help print the same help text.
        for (String line : new String[] {"cmd Alice pt", "cmd Alice pt help"}) {
            String out = run(line);
            assertTrue(out.contains("[Alice] chat: ━━━━━━━━━━ ✦ PowerTrims ━━━━━━━━━━"), out);
            assertTrue(out.contains("[Alice] chat:   /pt trust <player> — Trust a player"), out);
            assertTrue(out.contains("[Alice] chat:   /ptrecipeeditor <trim> — Edit a trim's recipe"), out);
        }
        String out = run("cmd Alice pt bogus");
        assertTrue(out.contains("[Alice] chat: Unknown subcommand: bogus"), out);
        assertTrue(out.contains("[Alice] chat: Use /pt help for a list of commands."), out);
        // The unknown subcommand gets its own two lines, not the help text.
        assertFalse(out.contains("PowerTrims ━"), out);
    }

    /** only holders of powertrims.reload reload; a reload takes a changed trim toggle. */
    @Test
    void reloadTakesChangedConfig() throws Exception {
        Path config = data.resolve("config.yml");
        // replaceFirst changes only the first "  dune: true" in the file.
        Files.writeString(config, Files.readString(config).replaceFirst("  dune: true", "  dune: false"));
        run("join Alice", "armor Alice dune");
        String out = run("cmd Alice pt reload", "api Alice dune");
        assertTrue(out.contains("[Alice] chat: You don't have permission to do that."), out);
        // Without permission the reload is refused and the old toggle stays in force.
        assertTrue(out.contains("api: isTrimEnabled(dune) = true"), out);

        // Once Alice is op the reload applies the edit, and a dune cast then does nothing.
        out = run("op Alice", "cmd Alice pt reload", "api Alice dune", "cmd Alice pt ability dune");
        assertTrue(out.contains("[Alice] chat: PowerTrims has been reloaded."), out);
        assertTrue(out.contains("api: isTrimEnabled(dune) = false"), out);
        assertFalse(out.contains("Sandstorm unleashed!"), out);
    }

    /** powertrims.resetcooldowns clears the cooldown of every registered trim. */
    @Test
    void resetCooldownsClearsEveryTrim() {
        // Casting each trim while wearing its armor puts both on cooldown.
        run("join Alice", "armor Alice eye", "cmd Alice pt ability eye", "armor Alice dune", "cmd Alice pt ability dune");
        String out = run("cmd Alice pt resetcooldowns", "api Alice dune", "api Alice eye");
        // This refusal text differs from the one that reload gives.
        assertTrue(out.contains("[Alice] chat: You do not have permission to use this command."), out);
        assertTrue(out.contains("api: isOnCooldown(Alice, dune) = true"), out);
        assertTrue(out.contains("api: isOnCooldown(Alice, eye) = true"), out);

        out = run("op Alice", "cmd Alice pt resetcooldowns", "api Alice dune", "api Alice eye");
        assertTrue(out.contains("[Alice] chat: All your trim cooldowns have been reset."), out);
        // After the reset the remaining time reads 0.
        assertTrue(out.contains("api: getCooldownInfo(Alice, dune) = CooldownInfo[trim=dune, onCooldown=false, remainingMillis=0"), out);
        assertTrue(out.contains("api: isOnCooldown(Alice, eye) = false"), out);
    }

    /** /pt toggleoffhand turns Shift+F casting off, and a second toggle turns it on again. */
    @Test
    void toggleOffhandStopsAndRestoresShiftF() {
        run("join Alice", "armor Alice dune", "sneak Alice on");
        // With the toggle off, the swap is neither a cast nor cancelled.
        String out = run("cmd Alice pt toggleoffhand", "swap Alice");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Off-hand ability activation has been DISABLED."), out);
        assertFalse(out.contains("Sandstorm unleashed!"), out);
        assertFalse(out.contains("swap: cancelled"), out);

        // A second toggle turns it back on, and Shift+F casts again.
        out = run("cmd Alice pt toggleoffhand", "swap Alice");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Off-hand ability activation has been ENABLED."), out);
        assertTrue(out.contains("[Alice] chat: [Dune] Sandstorm unleashed!"), out);
        assertTrue(out.contains("swap: cancelled"), out);
    }

    /** tab completion of /pt (subcommands, players, trims, config help), /ptrecipe and /ptrecipeeditor. */
    @Test
    void tabCompletion() {
        run("join Alice", "join Bob");
        // The matches keep the list's own order, not alphabetical.
        assertEquals("tab: trust, trustlist, toggleoffhand", run("tab Alice pt t").strip());
        assertEquals("tab: Alice, Bob", run("tab Alice pt untrust ").strip());
        // Prefixes match without regard to case: "D" gives dune.
        assertEquals("tab: dune", run("tab Alice pt ability D").strip());
        // The config argument lists "help" alongside the trim names.
        assertEquals("tab: help, host", run("tab Alice pt config h").strip());
        // Past the last argument nothing is offered.
        assertEquals("tab: (none)", run("tab Alice pt trustlist x").strip());
        assertEquals("tab: ward, wild, wayfinder", run("tab Alice ptrecipe w").strip());
        assertEquals("tab: silence, snout, spire, sentry", run("tab Alice ptrecipeeditor s").strip());
        assertEquals("tab: (none)", run("tab Alice ptrecipeeditor sentry x").strip());
    }
}
