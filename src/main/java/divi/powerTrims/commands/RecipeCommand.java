/*
 * Opens the recipe viewer for one named trim as its own command, with the same checks as "/pt
 * recipe". The sender must be a player and give exactly one argument, and that argument, once
 * lowercased, must be in the built-in trim list. Tab completion offers matching trim names for the
 * first argument only.
 */
package divi.powerTrims.commands;

import divi.powerTrims.gui.RecipeViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class RecipeCommand implements CommandExecutor, TabCompleter {

    private final RecipeViewer recipeViewer;
    private final List<String> trimNames;

    public RecipeCommand(RecipeViewer recipeViewer) {
        this.recipeViewer = recipeViewer;
        // Holds the same seventeen lowercase names as PowerTrimsCommand.TRIM_NAMES, but as a
        // per-instance field. The two lists must match for both commands to accept the same trims.
        this.trimNames = Arrays.asList("silence", "vex", "ward", "wild", "coast", "dune", "eye", "host", "raiser",
                "rib", "snout", "spire", "tide", "wayfinder", "flow", "bolt", "sentry");
    }

    @Override
    public final boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player player) {
            if (args.length != 1) {
                player.sendMessage(ChatColor.RED + "Usage: /ptrecipe <trim>");
                return true;
            }

            String trimName = args[0].toLowerCase();
            if (!trimNames.contains(trimName)) {
                player.sendMessage(ChatColor.RED + "Invalid trim name.");
                return true;
            }

            recipeViewer.openRecipeViewer(player, trimName);
            return true;
        }
        // Reached only by non-players. It still returns true, so Bukkit shows no usage text.
        sender.sendMessage(ChatColor.RED + "Only players can use this command.");
        return true;
    }

    @Override
    public final List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> matches = new ArrayList<>();
            for (String name : trimNames) {
                if (name.startsWith(prefix)) {
                    matches.add(name);
                }
            }
            return matches;
        }
        return new ArrayList<>();
    }
}
