package divi.powerTrims.if_;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Trust between players: abilities spare the players their caster trusts. Kept in memory for the
 * server's life.
 */
public final class else_ {

    public final Map<UUID, Set<UUID>> int__2 = new HashMap<>();

    public void if__4(UUID owner, UUID target, CommandSender sender) {
        if (owner.equals(target)) {
            byte_.do__2(sender, "You cannot trust yourself.");
            return;
        }
        if (!int__2.computeIfAbsent(owner, k -> new HashSet<>()).add(target)) {
            byte_.do__2(sender, if__7(target) + " is already trusted.");
            return;
        }
        byte_.if__3(sender, "You now trust " + if__7(target) + ".");
    }

    public boolean if__5(UUID owner, UUID target) {
        return int__2.getOrDefault(owner, Collections.emptySet()).contains(target);
    }

    public void if__6(UUID owner, CommandSender sender) {
        Set<UUID> trusted = int__2.getOrDefault(owner, Collections.emptySet());
        if (trusted.isEmpty()) {
            byte_.if__3(sender, "You have not trusted anyone.");
            return;
        }
        StringJoiner names = new StringJoiner(", ");
        for (UUID uuid : trusted) names.add(if__7(uuid));
        byte_.if__3(sender, "Trusted players: " + names);
    }

    public void do__2(UUID owner, UUID target, CommandSender sender) {
        Set<UUID> trusted = int__2.get(owner);
        if (trusted == null || !trusted.remove(target)) {
            byte_.do__2(sender, if__7(target) + " is not trusted.");
            return;
        }
        byte_.if__3(sender, "You no longer trust " + if__7(target) + ".");
    }

    private static String if__7(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        return player != null ? player.getName() : uuid.toString();
    }
}
