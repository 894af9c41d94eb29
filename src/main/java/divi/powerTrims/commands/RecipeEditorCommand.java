/*
 * Opens the recipe editor menu for one trim and is limited to players holding the powertrims.admin
 * permission. The argument is lowercased and must be one of the fixed trim names; on a bad name,
 * the reply lists every accepted name. Tab completion suggests trim names for the first argument
 * only.
 */
package divi.powerTrims.commands;

import divi.powerTrims.gui.TrimConfigMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class RecipeEditorCommand implements CommandExecutor, TabCompleter {

    private final TrimConfigMenu editor;
    private static final List<String> TRIM_NAMES = Arrays.asList(
            "silence", "vex", "ward", "wild", "coast",
            "dune", "eye", "host", "raiser", "rib",
            "snout", "spire", "tide", "wayfinder", "flow",
            "bolt", "sentry"
    );

    public RecipeEditorCommand(TrimConfigMenu editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            // This permission is a fixed string, while "/pt config" asks the menu for its admin
            // permission, which may name a different node.
            if (!player.hasPermission("powertrims.admin")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                return true;
            }
            // The permission is checked first, so players without it never see the usage text.
            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + "Usage: /ptrecipeeditor <trim>");
                player.sendMessage(ChatColor.GRAY + "Opens the visual recipe editor for a specific trim.");
                return true;
            }
            String trimName = args[0].toLowerCase();
            if (!TRIM_NAMES.contains(trimName)) {
                // Echoes the argument as typed, although the lookup used its lowercase form.
                player.sendMessage(ChatColor.RED + "Invalid trim name: " + args[0]);
                player.sendMessage(ChatColor.GRAY + "Available trims: " + String.join(", ", TRIM_NAMES));
                return true;
            }
            // The editor is opened through TrimConfigMenu, the same menu type that "/pt config"
            // opens.
            editor.openRecipeEditor(player, trimName);
            return true;
        }
        sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
        return true;
    }

    @Override
    public final List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            List<String> completions = new ArrayList<>();
            for (String trim : TRIM_NAMES) {
                if (trim.startsWith(partial)) {
                    completions.add(trim);
                }
            }
            return completions;
        }
        // Only the first argument is completed, and later positions get an empty list.
        return new ArrayList<>();
    }
}
