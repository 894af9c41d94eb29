/*
 * Stores one-way trust sets per owner UUID and reports each change or refusal to the command
 * sender. Abilities call isTrusted to skip trusted players.
 */
package divi.powerTrims.core;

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
public final class TrustManager {

    /**
     * Trust is one-way: A trusting B adds B only to A's set, so isTrusted(A, B) can be true while
     * isTrusted(B, A) is false.
     */
    public final Map<UUID, Set<UUID>> trustedByOwner = new HashMap<>();

    public void trust(UUID owner, UUID target, CommandSender sender) {
        if (owner.equals(target)) {
            Messages.error(sender, "You cannot trust yourself.");
            return;
        }
        // computeIfAbsent creates the owner's set on first use, and a false result from add means
        // the target was already in it.
        if (!trustedByOwner.computeIfAbsent(owner, k -> new HashSet<>()).add(target)) {
            Messages.error(sender, nameOf(target) + " is already trusted.");
            return;
        }
        Messages.info(sender, "You now trust " + nameOf(target) + ".");
    }

    public boolean isTrusted(UUID owner, UUID target) {
        return trustedByOwner.getOrDefault(owner, Collections.emptySet()).contains(target);
    }

    public void list(UUID owner, CommandSender sender) {
        Set<UUID> trusted = trustedByOwner.getOrDefault(owner, Collections.emptySet());
        if (trusted.isEmpty()) {
            Messages.info(sender, "You have not trusted anyone.");
            return;
        }
        StringJoiner names = new StringJoiner(", ");
        for (UUID uuid : trusted) names.add(nameOf(uuid));
        Messages.info(sender, "Trusted players: " + names);
    }

    public void untrust(UUID owner, UUID target, CommandSender sender) {
        Set<UUID> trusted = trustedByOwner.get(owner);
        // Reports an error both when the owner has no set and when the target is not in it; an
        // emptied set stays in the map.
        if (trusted == null || !trusted.remove(target)) {
            Messages.error(sender, nameOf(target) + " is not trusted.");
            return;
        }
        Messages.info(sender, "You no longer trust " + nameOf(target) + ".");
    }

    private static String nameOf(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        // Falls back to the UUID text when the player is not online.
        return player != null ? player.getName() : uuid.toString();
    }
}
