/*
 * Checks what PowerTrimsAPI answers as the worn set, cooldowns, trust and ultimate state change.
 * It also checks the value rules of CooldownInfo and TrimSetInfo on their own, outside any live
 * state.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import divi.powerTrims.api.CooldownInfo;
import divi.powerTrims.api.TrimSetInfo;
import divi.powerTrims.api.TrimSetInfo.MixState;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.junit.jupiter.api.Test;

/** PowerTrimsAPI, asked through the services manager as another plug-in would. */
class ApiTest extends ConsoleTest {

    @Test
    void apiAnswersFromLiveState() {
        // Before any armor or trust, the equipped trim is null and Bob is untrusted.
        String before = run("join Alice", "join Bob", "api Alice");
        assertTrue(before.contains("api: getEquippedTrim(Alice) = null"), before);
        assertTrue(before.contains("api: isTrusted(Alice, Bob) = false"), before);

        String dune = run("armor Alice dune", "tick", "cmd Alice pt ability dune", "cmd Alice pt trust Bob", "api Alice");
        assertTrue(dune.contains("api: getEquippedTrimSet(Alice) = TrimSetInfo[primaryTrim=dune, secondaryTrim=null, primaryCount=4, secondaryCount=0, mixState=PURE]"), dune);
        assertTrue(dune.contains("api: isOnCooldown(Alice, dune) = true"), dune);
        // 3\d{4} accepts 30000 to 39999 ms left of the 40000 total, right after the cast.
        assertTrue(dune.matches("(?s).*api: getCooldownInfo\\(Alice, dune\\) = CooldownInfo\\[trim=dune, onCooldown=true, remainingMillis=3\\d{4}, totalMillis=40000].*"), dune);
        assertTrue(dune.contains("api: isTrusted(Alice, Bob) = true"), dune);
        assertTrue(dune.contains("api: getTrustedPlayers(Alice) = [Bob]"), dune);

        String plain = run("armor Alice wild", "tick", "api Alice");
        assertTrue(plain.contains("api: hasUpgradedArmor(Alice, wild) = false"), plain);
        // Plain wild armor is not upgraded, so the ultimate is reported as neither active nor
        // available.
        assertTrue(plain.contains("api: getUltimateInfo(Alice) = UltimateInfo[trimPattern=wild, active=false, available=false]"), plain);

        // Upgraded armor plus sneaking and slot 0 starts the ultimate; 21 ticks later it reports
        // active.
        String ult = run("armor Alice wild powertrims:upgraded", "tick", "sneak Alice on", "slot Alice 0", "tick 21", "api Alice");
        assertTrue(ult.contains("api: hasUpgradedArmor(Alice, wild) = true"), ult);
        assertTrue(ult.contains("api: getUltimateInfo(Alice) = UltimateInfo[trimPattern=wild, active=true, available=true]"), ult);
        assertTrue(ult.contains("api: isUltimateActive(Alice) = true"), ult);
    }

    @Test
    void cooldownAndSetInfoRules() {
        // Progress is 1 - 3000/10000 = 0.7.
        assertEquals(0.7, new CooldownInfo(TrimPattern.DUNE, true, 3000, 10000).getProgress(), 1e-9);
        assertEquals(1.0, new CooldownInfo(TrimPattern.DUNE, false, 3000, 10000).getProgress());
        // A total of 0 gives full progress instead of dividing by zero; off cooldown is also 1.0.
        assertEquals(1.0, new CooldownInfo(TrimPattern.DUNE, true, 3000, 0).getProgress());
        // 1200 ms rounds up to 2 seconds. When not on cooldown the result is 0, whatever
        // milliseconds are left.
        assertEquals(2, new CooldownInfo(TrimPattern.DUNE, true, 1200, 10000).getRemainingSeconds());
        assertEquals(0, new CooldownInfo(TrimPattern.DUNE, false, 1200, 10000).getRemainingSeconds());

        // 3 + 1 pieces is UTILITY and 2 + 2 is DUAL_CORE; both count as mixed.
        TrimSetInfo utility = new TrimSetInfo(TrimPattern.DUNE, TrimPattern.EYE, 3, 1, MixState.UTILITY);
        TrimSetInfo dual = new TrimSetInfo(TrimPattern.DUNE, TrimPattern.EYE, 2, 2, MixState.DUAL_CORE);
        assertTrue(utility.isMixed() && utility.isUtility() && !utility.isDualCore() && utility.isValid());
        assertTrue(dual.isMixed() && dual.isDualCore() && !dual.isPure());
        assertTrue(TrimSetInfo.pure(TrimPattern.EYE).isPure() && !TrimSetInfo.pure(TrimPattern.EYE).isMixed());
        // The empty set is neither valid nor mixed.
        assertFalse(TrimSetInfo.none().isValid() || TrimSetInfo.none().isMixed());
    }
}
