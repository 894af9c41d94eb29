/*
 * Casts the dune and eye abilities in two ways, by the sneak-and-swap gesture and by /pt ability,
 * and checks their effects as ticks pass. It also checks the gate that refuses a cast, the two
 * config switches that each block the eye ability, and cleanup when the caster quits. Each test
 * sends a script to run and asserts on the text it prints.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** /pt ability and Shift+F run dune and eye through AbilityRegistry; the gate; eye cleanup on quit. */
class AbilityTest extends ConsoleTest {

    /** The stand-in Entity has no isGlowing(): read its field. */
    private static boolean glowing(String player) throws Exception {
        // setAccessible is needed because the field is not public; getBoolean then reads it from
        // the player object that Bukkit returns by name.
        Field f = Entity.class.getDeclaredField("glowing");
        f.setAccessible(true);
        return f.getBoolean(Bukkit.getPlayer(player));
    }

    @Test
    void shiftFCastsDuneSandstorm() {
        // The zombie is spawned close by so the gust reaches it; sneaking and then swapping hands
        // is the Shift+F gesture.
        String out = run("join Alice", "mob zombie Z 3.5 64 0.5", "armor Alice dune", "tick", "sneak Alice on", "swap Alice");
        assertTrue(out.contains("event: TrimAbilityActivateEvent player=Alice trimName=Dune trimPattern=dune cancelled=false"), out);
        // The swap event shows up cancelled right after the cast message, so the gesture does not
        // also exchange the hand items.
        assertTrue(out.contains("[Alice] chat: [Dune] Sandstorm unleashed!\nswap: cancelled"), out);
        out = run("show Alice", "entities");
        assertTrue(out.contains("effects STRENGTH 1 (200t), SPEED 1 (200t)"), out);
        // Splitting on a token and subtracting one counts its occurrences: 16 block displays give
        // 17 pieces.
        assertEquals(16, out.split("BlockDisplay").length - 1, out);
        out = run("tick 5", "show Z");
        assertTrue(out.contains("show: Z health 16.00/20.00"), out);
        assertTrue(out.matches("(?s).*show: Z velocity 0\\.\\d\\d 0.40 .*"), out); // knocked back, away from the gust
        // 195t is the 200-tick debuff seen 5 ticks after the cast, which shows it was applied at
        // the cast and not later.
        assertTrue(out.contains("effects BLINDNESS 1 (195t), SLOWNESS 1 (195t)"), out);
        out = run("tick 200", "entities");
        // After 200 more ticks every block display of the storm has been removed.
        assertFalse(out.contains("BlockDisplay"), out);
    }

    @Test
    void abilityCommandCastsEyeTrueSight() throws Exception {
        // Carol is trusted by Alice, and Bob is moved near Alice and made invisible, so only Bob
        // should be revealed.
        run("join Alice", "join Bob", "join Carol", "mob zombie Far 15.5 64 15.5", "armor Alice eye", "tick",
                "cmd Alice pt trust Carol", "tp Bob 5.5 64 0.5");
        Bukkit.getPlayer("Bob").addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 600, 0));
        String out = run("cmd Alice pt ability eye", "show Bob", "show Carol", "show Far");
        assertTrue(out.contains("event: TrimAbilityActivateEvent player=Alice trimName=Eye trimPattern=eye"), out);
        // The count of 1 leaves out both Carol, who is trusted, and Far, which is placed farther
        // off.
        assertTrue(out.contains("[Alice] chat: [Eye] True Sight reveals 1 entities."), out);
        assertTrue(out.contains("show: Bob effects SLOWNESS 1 (200t), WEAKNESS 1 (200t)\n"), out);
        assertTrue(out.contains("show: Carol effects none"), out);
        assertTrue(out.contains("show: Far effects none"), out);
        assertTrue(glowing("Bob"));
        run("tick 200");
        // The glow ends with the 200-tick effects.
        assertFalse(glowing("Bob"));
    }

    @Test
    void gateRefusesAndUnknownAbilityIsTold() throws Exception {
        // "host" names a trim with no registered ability. "dune" fires the activate event, but
        // Alice wears eye armor, so the cast stops there.
        String out = run("join Alice", "op Alice", "armor Alice eye", "tick", "cmd Alice pt ability host", "cmd Alice pt ability dune");
        assertTrue(out.contains("[Alice] chat: [PowerTrims] That trim does not have a registered ability."), out);
        assertTrue(out.contains("trimName=Dune"), out);
        assertFalse(out.contains("[Dune]"), out); // no full dune set
        out = run("cmd Alice pt ability", "cmd Alice pt ability");
        // The second cast hits the cooldown, so the reveal message appears only once.
        assertEquals(1, out.split("True Sight reveals").length - 1, out); // second cast: cooldown
        run("cmd Alice pt resetcooldowns");
        editConfig("  eye: true", "  eye: false"); // trims.eye
        out = run("cmd Alice pt ability");
        assertTrue(out.contains("trimName=Eye") && !out.contains("True Sight"), out);
        editConfig("  eye: false", "  eye: true");
        // The lazy [\s\S]*? stops at the first "  eye: " after "abilities:", and $1 writes that
        // prefix back, so only the abilities switch flips and trims.eye stays as it is.
        editConfig("(abilities:[\\s\\S]*?  eye: )true", "$1false");
        out = run("cmd Alice pt resetcooldowns", "cmd Alice pt ability");
        assertTrue(out.contains("trimName=Eye") && !out.contains("True Sight"), out);
        editConfig("(abilities:[\\s\\S]*?  eye: )false", "$1true");
        // With both switches true again and the cooldown reset earlier, the cast works.
        assertTrue(run("cmd Alice pt ability").contains("True Sight reveals"));
    }

    @Test
    void quitTakesBackTrueSight() throws Exception {
        run("join Alice", "join Bob", "armor Alice eye", "tick", "cmd Alice pt ability");
        assertTrue(glowing("Bob"));
        // Quitting the caster removes Bob's debuffs and glow at once, without waiting for them to
        // expire.
        String out = run("quit Alice", "show Bob");
        assertTrue(out.contains("show: Bob effects none"), out);
        assertFalse(glowing("Bob"));
    }
}
