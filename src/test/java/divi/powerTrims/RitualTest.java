/*
 * Runs one ritual of 3 seconds at 10 64 10 and follows its entities: a scene of block and item
 * displays with an armor stand whose name counts down, parts of the scene removed while it runs,
 * and a clean end that leaves no entities and prints no error.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** RitualEffect spawns its scene, counts down on the stand's name, and cleans up at 0. */
class RitualTest extends ConsoleTest {

    @Test
    void ritualSpawnsCountsDownAndCleansUp() {
        String spawned = run("ritual 10 64 10 3", "entities");
        assertTrue(spawned.contains("entities: 19\n"), spawned);
        assertTrue(spawned.contains("ArmorStand ◆ RITUAL IN PROGRESS ◆ 3s at 10.00 69.70 10.00"), spawned);
        assertTrue(spawned.contains("BlockDisplay at 10.00 64.20 10.00 block CRYING_OBSIDIAN"), spawned);
        assertTrue(spawned.contains("BlockDisplay at 17.00 66.70 10.00 block AMETHYST_BLOCK scale 0.6\n"), spawned);
        assertTrue(spawned.contains("ItemDisplay at 10.00 66.70 10.00 item DIAMOND_HELMET"), spawned);
        assertTrue(spawned.contains("ItemDisplay at 16.00 66.40 10.00 item WARD_ARMOR_TRIM_SMITHING_TEMPLATE"), spawned);

        // After 21 ticks the name has dropped from 3s to 2s, and the ward template display and the
        // 0.6-scale amethyst block are gone.
        String running = run("tick 21", "entities");
        assertTrue(running.contains("ArmorStand ◆ RITUAL IN PROGRESS ◆ 2s"), running);
        assertFalse(running.contains("ItemDisplay at 16.00 66.40 10.00 item WARD"), running);
        assertFalse(running.contains("block AMETHYST_BLOCK scale 0.6\n"), running);

        // Within the next 40 ticks the ritual reports its end, and nothing it spawned is left.
        String ended = run("tick 40", "entities", "tick 5");
        assertTrue(ended.contains("ritual: ended at 10.00 64.00 10.00"), ended);
        assertTrue(ended.contains("entities: 0\n"), ended);
        assertFalse(ended.contains("error"), ended);
    }
}
