package divi.powerTrims.if_;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Chat lines in the plugin's style.
 */
public final class byte_ {

    private byte_() {}

    public static void if__3(CommandSender sender, String text) {
        sender.sendMessage(ChatColor.GOLD + "[PowerTrims] " + ChatColor.GRAY + text);
    }

    public static void do__2(CommandSender sender, String text) {
        sender.sendMessage(ChatColor.RED + "[PowerTrims] " + text);
    }

    public static void if__4(Player player, String trimName, ChatColor colour, String text) {
        player.sendMessage(colour + "[" + trimName + "] " + text);
    }
}
