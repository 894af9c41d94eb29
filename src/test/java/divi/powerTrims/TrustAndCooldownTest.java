/*
 * Drives the plug-in through ConsoleTest's text console: run takes commands such as join, tp,
 * armor, cmd, tick, show and api, and returns their printed lines. Each assertion searches that
 * output for one exact line. State carries over between run calls within a test, so later batches
 * build on earlier joins, armour, trust and cooldowns. The cooldown test also rewrites the config
 * and sleeps in real time, because remaining cooldown is reported in milliseconds.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Trust spares players from the dune gust; the trust manager's branches and the cooldown rules. */
class TrustAndCooldownTest extends ConsoleTest {

    /** the dune cast and its gust hit an untrusted player and a mob but spare a trusted player. */
    @Test
    void trustedPlayerIsSparedByDuneGust() {
        // Bob, Carl and the zombie Zed stand close together at y 64, so one cast reaches a player
        // to spare, a player to hit and a mob.
        run("join Alice", "join Bob", "join Carl", "tp Bob 2.5 64 0.5", "tp Carl 0.5 64 2.5",
                "mob zombie Zed 1.5 64 1.5", "armor Alice dune");
        String out = run("cmd Alice pt trust Bob", "cmd Alice pt trustlist", "cmd Alice pt ability dune", "tick 1",
                "show Bob", "show Carl", "show Zed");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] You now trust Bob."), out);
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Trusted players: Bob"), out);
        assertTrue(out.contains("[Alice] chat: [Dune] Sandstorm unleashed!"), out);
        assertTrue(out.contains("show: Bob health 20.00/20.00"), out);
        assertTrue(out.contains("show: Bob velocity 0.00 0.00 0.00"), out);
        assertTrue(out.contains("show: Bob effects none"), out);
        // Carl drops from 20 to 16 health and gets blindness and slowness, and Zed loses the same
        // 4, so trust is what sets Bob apart.
        assertTrue(out.contains("show: Carl health 16.00/20.00"), out);
        assertTrue(out.contains("show: Carl effects BLINDNESS 1 (199t), SLOWNESS 1 (199t)"), out);
        assertTrue(out.contains("show: Zed health 16.00/20.00"), out);

        // Untrusted again, Bob is caught by the next cast.
        out = run("cmd Alice pt untrust Bob", "op Alice", "cmd Alice pt resetcooldowns", "cmd Alice pt ability dune",
                "tick 1", "show Bob");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] You no longer trust Bob."), out);
        // resetcooldowns, run after op, clears the cooldown the first cast started, so this cast
        // lands and Bob now loses 4 as Carl did.
        assertTrue(out.contains("show: Bob health 16.00/20.00"), out);
    }

    /** The trust manager's refusals: yourself, an unknown player, twice, untrusting a stranger, the empty list. */
    @Test
    void trustEdges() {
        run("join Alice", "join Bob");
        // Untrusting Bob before any trust gives the not-trusted refusal, the bare trust gives the
        // usage line, and the console sender is refused as a non-player.
        String out = run("cmd Alice pt trustlist", "cmd Alice pt trust Alice", "cmd Alice pt trust Nobody",
                "cmd Alice pt untrust Bob", "cmd Alice pt trust", "cmd console pt trust Bob");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] You have not trusted anyone."), out);
        assertTrue(out.contains("[Alice] chat: [PowerTrims] You cannot trust yourself."), out);
        assertTrue(out.contains("[Alice] chat: Player not found."), out);
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Bob is not trusted."), out);
        assertTrue(out.contains("[Alice] chat: Usage: /pt trust <player>"), out);
        assertTrue(out.contains("[console] chat: This command can only be used by players."), out);

        out = run("cmd Alice pt trust Bob", "cmd Alice pt trust Bob", "api Alice");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] Bob is already trusted."), out);
        assertTrue(out.contains("api: getTrustedPlayers(Alice) = [Bob]"), out);
    }

    /**
     * Cooldown rules: a cooldown of 0 sets none (no event, a second cast at once works); a set cooldown
     * counts down, refuses a cast silently while it runs, and ends by itself.
     */
    @Test
    void cooldownEdges() throws Exception {
        run("join Alice", "armor Alice dune");
        setDuneCooldown("40", "0");
        String out = run("cmd Alice pt ability dune", "cmd Alice pt ability dune", "api Alice dune");
        assertFalse(out.contains("TrimCooldownStartEvent"), out);
        // indexOf and lastIndexOf differ only when the message appears at least twice, so both
        // back-to-back casts fired.
        assertTrue(out.indexOf("Sandstorm unleashed!") != out.lastIndexOf("Sandstorm unleashed!"), out);
        assertTrue(out.contains("api: isOnCooldown(Alice, dune) = false"), out);

        setDuneCooldown("0", "1");
        out = run("cmd Alice pt ability dune");
        assertTrue(out.contains("event: TrimCooldownStartEvent cooldownMillis=1000 player=Alice"), out);
        Thread.sleep(150);
        out = run("cmd Alice pt ability dune", "api Alice dune");
        assertFalse(out.contains("Sandstorm unleashed!"), out);
        assertFalse(out.contains("TrimCooldownStartEvent"), out);
        // A cast refused by cooldown sends no chat line of any kind.
        assertFalse(out.contains("chat:"), out);
        Matcher m = Pattern.compile("getRemainingCooldown\\(Alice, dune\\) = (\\d+)").matcher(out);
        assertTrue(m.find(), out);
        long remaining = Long.parseLong(m.group(1));
        // After the 150 ms sleep, at most 1000 - 150 = 850 ms can be left, which is the upper
        // bound checked here.
        assertTrue(remaining > 0 && remaining <= 850, out);

        // Sleeps past the reported remainder with 50 ms of slack, so the cooldown ends on its own
        // without resetcooldowns.
        Thread.sleep(remaining + 50);
        out = run("api Alice dune", "cmd Alice pt ability dune");
        // The match stops after remainingMillis=0, so any later fields in the printed record are
        // not checked.
        assertTrue(out.contains("api: getCooldownInfo(Alice, dune) = CooldownInfo[trim=dune, onCooldown=false, remainingMillis=0"), out);
        assertTrue(out.contains("[Alice] chat: [Dune] Sandstorm unleashed!"), out);
    }

    /**
     * The from value must be what the config holds at the call, which is why the test goes from 40
     * to 0 and then from 0 to 1.
     */
    private void setDuneCooldown(String from, String to) throws Exception {
        assertTrue(editConfig("dune:\n  cooldown: " + from + "\n", "dune:\n  cooldown: " + to + "\n").contains("PowerTrims has been reloaded."));
    }
}
