/*
 * Sends chat lines with a prefix: info has a gold [PowerTrims] tag and gray text, errors are all
 * red, and trim lines use the trim's colour with its name in brackets.
 */
package divi.powerTrims.core;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Chat lines in the plugin's style.
 */
public final class Messages {

    private Messages() {}

    public static void info(CommandSender sender, String text) {
        sender.sendMessage(ChatColor.GOLD + "[PowerTrims] " + ChatColor.GRAY + text);
    }

    public static void error(CommandSender sender, String text) {
        sender.sendMessage(ChatColor.RED + "[PowerTrims] " + text);
    }

    public static void trim(Player player, String trimName, ChatColor colour, String text) {
        player.sendMessage(colour + "[" + trimName + "] " + text);
    }
}
