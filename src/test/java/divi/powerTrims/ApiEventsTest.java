/*
 * Checks the cooldown path: the start event carries the cooldown length, and a listener can cancel
 * it or shorten it, which changes what isOnCooldown reports. It also checks that TrimEquipEvent
 * fires only when the worn set changes, reporting the old and new sets. Cancelling
 * TrimAbilityActivateEvent stops both the effect and the cooldown.
 */
package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** Cooldowns and TrimCooldownStartEvent; the API events TrimAbilityActivateEvent and TrimEquipEvent. */
class ApiEventsTest extends ConsoleTest {

    @Test
    void cooldownStartsAndEventChangesOrCancelsIt() throws Exception {
        // The api query sits between two swaps; the second swap falls inside the 40-second
        // cooldown and does nothing.
        String out = run("join Alice", "op Alice", "armor Alice dune", "tick", "sneak Alice on", "swap Alice", "api Alice", "swap Alice");
        assertTrue(out.contains("event: TrimCooldownStartEvent cooldownMillis=40000 player=Alice trimPattern=dune cancelled=false"), out);
        // The remaining time reads 39xxx ms of 40000 just after the start.
        assertTrue(out.contains("CooldownInfo[trim=dune, onCooldown=true, remainingMillis=39"), out);
        assertEquals(1, out.split("Sandstorm unleashed!").length - 1, out);
        // A cancelled start event leaves Alice off cooldown, yet the cast still happens.
        out = run("cmd Alice pt resetcooldowns", "cancel TrimCooldownStartEvent", "swap Alice", "api Alice");
        assertTrue(out.contains("event: TrimCooldownStartEvent cooldownMillis=40000 player=Alice trimPattern=dune cancelled=true"), out);
        assertTrue(out.contains("isOnCooldown(Alice, dune) = false") && out.contains("Sandstorm unleashed!"), out);
        // Another plug-in shortens the cooldown to 1 s.
        Class<? extends Event> type = Class.forName("divi.powerTrims.api.events.TrimCooldownStartEvent", true,
                console.plugin().getClass().getClassLoader()).asSubclass(Event.class);
        // The event class is loaded through the plugin's class loader, and the listener sets 1000
        // ms on each start event by reflection.
        Bukkit.getPluginManager().registerEvent(type, new Listener() {}, EventPriority.NORMAL,
                (l, e) -> { try { type.getMethod("setCooldownMillis", long.class).invoke(e, 1000L); } catch (Exception x) { throw new RuntimeException(x); } },
                Bukkit.getPluginManager().getPlugin("StandInHost"), false);
        out = run("swap Alice", "api Alice", "swap Alice");
        assertTrue(out.contains("cooldownMillis=1000 player=Alice"), out);
        assertTrue(out.contains("isOnCooldown(Alice, dune) = true"), out);
        // Within that second a second swap is refused.
        assertEquals(1, out.split("Sandstorm unleashed!").length - 1, out);
        // Sleeping 1100 ms of real time passes the 1000 ms cooldown.
        Thread.sleep(1100);
        assertTrue(run("swap Alice").contains("Sandstorm unleashed!"));
    }

    @Test
    void eventsFireAndCancellingTheActivationStopsIt() {
        // The same set worn twice yields one equip event, with previousSet null because nothing
        // was worn before.
        String out = run("join Alice", "armor Alice dune", "tick", "armor Alice dune", "tick");
        assertTrue(out.contains("event: TrimEquipEvent newSet=TrimSetInfo[primaryTrim=dune, secondaryTrim=null, primaryCount=4, secondaryCount=0, mixState=PURE] player=Alice previousSet=null\n"), out);
        assertEquals(1, out.split("TrimEquipEvent").length - 1, out); // the same set again: none
        out = run("armor Alice eye", "tick");
        assertTrue(out.contains("event: TrimEquipEvent newSet=TrimSetInfo[primaryTrim=eye,"), out);
        assertTrue(out.contains("previousSet=TrimSetInfo[primaryTrim=dune,"), out);
        // Taking off the helmet clears the set, so the only later event reports previousSet=null.
        out = run("unarmor Alice helmet", "tick", "armor Alice dune,dune,dune,eye", "tick", "armor Alice eye", "tick");
        assertEquals(1, out.split("TrimEquipEvent").length - 1, out); // no valid set until the last
        assertTrue(out.contains("previousSet=null"), out);
        // With the activation cancelled there is no effect, no cooldown start and no cooldown.
        out = run("cancel TrimAbilityActivateEvent", "sneak Alice on", "swap Alice", "api Alice");
        assertTrue(out.contains("event: TrimAbilityActivateEvent player=Alice trimName=Eye trimPattern=eye cancelled=true"), out);
        assertFalse(out.contains("True Sight") || out.contains("TrimCooldownStartEvent"), out);
        assertTrue(out.contains("isOnCooldown(Alice, eye) = false"), out);
        // The next swap casts normally; no other player has joined, so it reveals 0 entities.
        assertTrue(run("swap Alice").contains("[Alice] chat: [Eye] True Sight reveals 0 entities."));
    }
}
