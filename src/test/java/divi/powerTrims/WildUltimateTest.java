/*
 * Tests the upgraded wild trim's ultimate through ConsoleTest's console commands. Sneaking and
 * pressing hotbar slot 0 in upgraded wild armour fires TrimUltimateActivateEvent. Some ticks later
 * the wild form starts, with more max health and scale, tethered targets losing food, abilities on
 * slots 6 to 8, and refused ender pearls, chorus fruit and teleports. The tests follow the form to
 * its end by expiry, armour removal, kick, quit and death. They check that placed blocks revert
 * and that targets' effects and flight are cleared.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The wild ultimate, and player cleanup on quit and kick. */
class WildUltimateTest extends ConsoleTest {
    /**
     * Upgraded wild armour for Alice. Plain wild armour, which ultimateGateAndCancelledEvent tries
     * first, fires no activation event.
     */
    private static final String ON = "armor Alice wild powertrims:upgraded";

    private String block(int x, int y, int z) {
        return console.server().getWorlds().get(0).getBlockAt(x, y, z).getType().name();
    }

    @Test
    void wildUltimateFromShiftSlot1ToExpiry() throws Exception {
        // The form's duration is cut from 30 to 2 seconds, so the expiry is reached by the
        // 2.1-second sleep further down.
        editConfig("duration_seconds: 30\n    scale_multiplier: 1.3", "duration_seconds: 2\n    scale_multiplier: 1.3");
        String out = run("join Alice", "join Bob", ON, "sneak Alice on", "slot Alice 0", "entities", "hit Bob Alice 3", "pearl Alice");
        assertTrue(out.contains("event: TrimUltimateActivateEvent player=Alice trimName=Wild trimPattern=wild cancelled=false"), out);
        // Activation shows twenty JUNGLE_LEAVES at scale 0.5. split gives one more piece than
        // there are matches, hence the -1.
        assertEquals(20, out.split("block JUNGLE_LEAVES scale 0.5").length - 1, out);
        assertTrue(out.contains("hit: Alice health 20.00/20.00"), out);
        assertTrue(out.contains("You cannot use ender pearls while in Wild form!"), out);
        // After 22 ticks the form is on: 30 of 40 max health at scale 1.30, the leaves gone and
        // MANGROVE_ROOTS shown.
        out = run("tick 22", "show Alice", "entities", "eat Alice CHORUS_FRUIT", "tp Alice 5 64 5 CHORUS_FRUIT", "tick 20", "show Bob");
        assertTrue(out.contains("[Alice] chat: The jungle flows through you!"), out);
        assertTrue(out.contains("show: Alice health 30.00/40.00 scale 1.30"), out);
        assertFalse(out.contains("JUNGLE_LEAVES"), out);
        assertTrue(out.contains("block MANGROVE_ROOTS"), out);
        assertTrue(out.contains("You cannot eat chorus fruit while in Wild form!\neat: cancelled"), out);
        assertTrue(out.contains("You cannot teleport while in Wild form!\ntp: cancelled"), out);
        assertTrue(out.contains("show: Bob health 20.00/20.00 scale 1.00 food 19"), out);
        // Slot 6 pressed again while Slam's cooldown runs reports its 7 seconds left instead of
        // slamming a second time.
        out = run("slot Alice 6", "slot Alice 7", "slot Alice 8", "slot Alice 6", "tick 70", "show Bob");
        assertTrue(out.contains("[Alice] chat: Slam!"), out);
        assertTrue(out.contains("[Alice] chat: Trap! (-20 hunger)"), out);
        assertTrue(out.contains("[Alice] chat: Toxin!"), out);
        assertTrue(out.contains("[Alice] chat: Slam on cooldown! (7s)"), out);
        assertTrue(out.matches("(?s).*show: Bob effects SLOWNESS 256 \\(\\d+t\\), JUMP_BOOST 251 \\(\\d+t\\), WITHER 3 \\(\\d+t\\), WEAKNESS 2.*"), out);
        assertTrue(out.contains("flight true"), out);
        // Four blocks of the trap cage. The same spots must read AIR once the form has expired.
        assertEquals("MOSS_BLOCK OAK_FENCE OAK_FENCE MOSS_BLOCK", block(1, 64, 0) + " " + block(1, 65, 0) + " " + block(-1, 66, 1) + " " + block(1, 67, 1));
        // A real-time wait past the two-second duration, followed by 20 ticks that let the expiry
        // run.
        Thread.sleep(2100);
        out = run("tick 20", "show Alice", "show Bob", "api Alice", "entities");
        assertTrue(out.contains("[Alice] chat: The jungle's power fades..."), out);
        assertTrue(out.contains("show: Alice health 20.00/20.00 scale 1.00"), out);
        assertTrue(out.contains("show: Bob op false sneaking false gamemode SURVIVAL flight false"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        assertFalse(out.contains("MANGROVE_ROOTS"), out);
        assertEquals("AIR AIR AIR AIR", block(1, 64, 0) + " " + block(1, 65, 0) + " " + block(-1, 66, 1) + " " + block(1, 67, 1));
    }

    /** The tether's food drain is shared by two targets and doubled for a lone one. */
    @Test
    void tetherDrainSharedOrDoubled() throws Exception {
        editConfig("food_drain_per_second: 0.5", "food_drain_per_second: 1.5");
        String out = run("join Alice", "join Bob", "join Carol", ON, "sneak Alice on", "slot Alice 0", "tick 42", "show Bob", "show Carol",
                "quit Carol", "tick 20", "show Bob");
        assertTrue(out.contains("show: Bob health 20.00/20.00 scale 1.00 food 18"), out);
        assertTrue(out.contains("show: Carol health 20.00/20.00 scale 1.00 food 18"), out);
        // With Carol gone, Bob alone drops from 18 to 15 food in 20 ticks. That is 3 food in one
        // game second, twice the configured 1.5.
        assertTrue(out.contains("show: Bob health 20.00/20.00 scale 1.00 food 15"), out);
    }

    @Test
    void wildFormEndsOnArmourRemovalKickAndDeath() {
        String out = run("join Alice", ON, "sneak Alice on", "slot Alice 0", "unarmor Alice boots", "tick 21", "api Alice");
        assertTrue(out.contains("[Alice] chat: Transformation cancelled - armor removed!"), out);
        assertFalse(out.contains("The jungle flows through you!"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        out = run(ON, "slot Alice 0", "tick 21", "unarmor Alice helmet", "tick", "show Alice");
        assertTrue(out.contains("The jungle flows through you!"), out);
        // Armour removed once the form is on ends it with both messages, in this order, and resets
        // health and scale.
        assertTrue(out.contains("[Alice] chat: The jungle's power fades...\n[Alice] chat: Wild form ended - armor removed!"), out);
        assertTrue(out.contains("show: Alice health 20.00/20.00 scale 1.00"), out);
        // a kick (here cancelled, so Alice stays to be shown) runs the quit cleanup: the form's max health and scale go back
        out = run(ON, "slot Alice 0", "tick 21", "cancel PlayerKickEvent", "kick Alice", "show Alice");
        assertTrue(out.contains("kick: cancelled\nshow: Alice health 20.00/20.00 scale 1.00"), out);
        // and so does a quit, before the server would save them with the player
        Player alice = console.server().getPlayerExact("Alice");
        run(ON, "slot Alice 0", "tick 21", "quit Alice", "join Alice", "sneak Alice on");
        // The Player object from before the quit is read after the rejoin. Base max health 20 and
        // scale 1 show that the quit cleanup reset both attributes.
        assertEquals("20.0 1.0", alice.getAttribute(Attribute.MAX_HEALTH).getBaseValue() + " " + alice.getAttribute(Attribute.SCALE).getBaseValue());
        out = run(ON, "slot Alice 0", "tick 21", "die Alice", "api Alice");
        assertTrue(out.contains("The jungle flows through you!"), out);
        // Death ends the form without the fading message, yet isUltimateActive still turns false.
        assertFalse(out.contains("power fades"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
    }

    @Test
    void ultimateGateAndCancelledEvent() {
        // Three failed tries: plain wild armour, upgraded armour while not sneaking, and sneaking
        // on slots 3 and 1.
        String out = run("join Alice", "armor Alice wild", "sneak Alice on", "slot Alice 0", ON, "sneak Alice off", "slot Alice 0",
                "sneak Alice on", "slot Alice 3", "slot Alice 1", "tick 21");
        assertFalse(out.contains("TrimUltimateActivateEvent"), out);
        assertFalse(out.contains("slot: cancelled"), out);
        out = run("cancel TrimUltimateActivateEvent", "slot Alice 0", "entities", "tick 21", "api Alice");
        assertTrue(out.contains("event: TrimUltimateActivateEvent player=Alice trimName=Wild trimPattern=wild cancelled=true"), out);
        // A cancelled activation leaves the entity count at 1, with none of the leaves a normal
        // activation shows.
        assertTrue(out.contains("entities: 1\n"), out);
        assertFalse(out.contains("The jungle flows through you!"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
    }

    /** cages and flight of a wild caster's targets, true sight and silence blocks end when the player leaves. */
    @Test
    void playerCleanupOnQuitAndKick() {
        // Alice's form traps Bob with slot 7, and Carol's eye ability leaves the zombie Zed slowed
        // and weakened.
        String out = run("join Alice", "join Bob", "mob zombie Zed 2 64 2", ON, "sneak Alice on", "slot Alice 0", "tick 25", "slot Alice 7",
                "join Carol", "join Dave", "armor Carol eye", "cmd Carol pt ability eye", "show Zed");
        assertTrue(out.contains("Trap! (-20 hunger)"), out);
        assertTrue(out.contains("show: Zed effects SLOWNESS 1 (200t), WEAKNESS 1 (200t)"), out);
        assertEquals("MOSS_BLOCK", block(1, 64, 0));
        // Alice's kick removes her cage and Bob's flight, and Carol's quit clears Zed's effects.
        out = run("kick Alice", "show Bob", "quit Carol", "show Zed", "join Alice", "api Alice");
        assertTrue(out.contains("Alice left the game"), out);
        assertEquals("AIR", block(1, 64, 0));
        assertTrue(out.contains("show: Bob op false sneaking false gamemode SURVIVAL flight false"), out);
        assertTrue(out.contains("show: Zed effects none"), out);
        assertTrue(out.contains("api: isUltimateActive(Alice) = false"), out);
        out = run("armor Dave silence powertrims:upgraded", "sneak Dave on", "slot Dave 2", "tick 2", "quit Dave", "tick 3");
        assertTrue(out.contains("trimName=Silence"), out);
        // Three ticks after Dave quits mid-ultimate, the block at 0,63,0 reads STONE.
        assertEquals("STONE", block(0, 63, 0));
    }
}
