/*
 * Routes each "/pt" subcommand to the plugin service that handles it, and supplies tab completions
 * for the same command. onCommand lowercases the first argument, switches on it, and hands the
 * remaining arguments to the chosen branch. Most branches first require a player sender, and some
 * also a permission, before calling a collaborator. Trim names given to config and recipe are
 * checked against the fixed TRIM_NAMES list, while the ability branch resolves names through the
 * server's trim pattern registry. onTabComplete follows the same layout, suggesting subcommands
 * for the first argument and player or trim names for the second.
 */
package divi.powerTrims.commands;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.core.AbilityRegistry;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.core.OffhandToggles;
import divi.powerTrims.core.CooldownManager;
import divi.powerTrims.core.Messages;
import divi.powerTrims.core.TrimUtil;
import divi.powerTrims.gui.RecipeViewer;
import divi.powerTrims.gui.TrimConfigMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * One instance serves as both executor and tab completer, so command runs and completion requests
 * share the same collaborators.
 */
public final class PowerTrimsCommand implements CommandExecutor, TabCompleter {

    private final PowerTrimss plugin;
    private final TrimConfig configManager;
    private final CooldownManager cooldownManager;
    private final TrustManager trustManager;
    private final OffhandToggles offhand;
    private final AbilityRegistry abilityActivator;
    private final TrimConfigMenu configMenu;
    private final RecipeViewer recipeViewer;

    /**
     * Only tab completion reads this list, and the switch in onCommand is separate from it, so a
     * new subcommand case must also be added here to be suggested.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "help", "reload", "trust", "untrust", "trustlist",
            "resetcooldowns", "toggleoffhand", "ability", "config", "recipe"
    );

    /**
     * Holds seventeen lowercase trim names, so a lowercased argument can be tested with contains
     * or startsWith. RecipeCommand and RecipeEditorCommand keep the same names in their own lists,
     * and editing only one of the three lets the commands disagree about which trims exist.
     */
    private static final List<String> TRIM_NAMES = Arrays.asList(
            "silence", "vex", "ward", "wild", "coast",
            "dune", "eye", "host", "raiser", "rib",
            "snout", "spire", "tide", "wayfinder", "flow",
            "bolt", "sentry"
    );

    /**
     * Only stores the services it is given, and every branch of onCommand calls these same
     * instances.
     */
    public PowerTrimsCommand(PowerTrimss plugin,
                             TrimConfig configManager,
                             CooldownManager cooldownManager,
                             TrustManager trustManager,
                             OffhandToggles offhand,
                             AbilityRegistry abilityActivator,
                             TrimConfigMenu configMenu,
                             RecipeViewer recipeViewer) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.cooldownManager = cooldownManager;
        this.trustManager = trustManager;
        this.offhand = offhand;
        this.abilityActivator = abilityActivator;
        this.configMenu = configMenu;
        this.recipeViewer = recipeViewer;
    }

    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, "/pt" behaves like "/pt help".
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "/pt RELOAD" reaches the reload
        // branch.
        String sub = args[0].toLowerCase();
        // Drops the subcommand so that rest[0] is the first real argument. For "/pt trust
        // someone", rest is ["someone"]; for a bare subcommand it is an empty array, which the
        // branches check before indexing.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);

        switch (sub) {
            case "help" -> sendHelp(sender);

            case "reload" -> {
                // The permission is checked before the reload, so a denied sender changes nothing.
                if (!sender.hasPermission("powertrims.reload")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do that.");
                    return true;
                }
                plugin.reloadPlugin();
                sender.sendMessage(ChatColor.GREEN + "PowerTrims has been reloaded.");
            }

            case "trust" -> {
                // Trust is keyed by the sender's UUID, so a non-player sender, which has none, is
                // turned away.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                    return true;
                }
                if (rest.length <= 0) {
                    sender.sendMessage(ChatColor.RED + "Usage: /pt trust <player>");
                    return true;
                }
                // Bukkit.getPlayer only finds online players and returns null otherwise, so an
                // offline player cannot be trusted by name here.
                Player target = Bukkit.getPlayer(rest[0]);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + "Player not found.");
                    return true;
                }
                // The sender is passed along, and this branch sends no reply of its own after the
                // call; any report of the result comes from the trust manager.
                trustManager.trust(player.getUniqueId(), target.getUniqueId(), sender);
            }

            case "untrust" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                    return true;
                }
                if (rest.length <= 0) {
                    sender.sendMessage(ChatColor.RED + "Usage: /pt untrust <player>");
                    return true;
                }
                // Uses the same lookup rule as trust: only a matching online player can be removed
                // by name.
                Player target = Bukkit.getPlayer(rest[0]);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + "Player not found.");
                    return true;
                }
                trustManager.untrust(player.getUniqueId(), target.getUniqueId(), sender);
            }

            case "trustlist" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                    return true;
                }
                // Lists the entries stored under the sender's own UUID; no form of the command
                // shows another player's list.
                trustManager.list(player.getUniqueId(), sender);
            }

            case "resetcooldowns" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                    return true;
                }
                // The player check comes before this permission check, so a non-player sender
                // cannot reset cooldowns even with the permission.
                if (!player.hasPermission("powertrims.resetcooldowns")) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                    return true;
                }
                // Setting every trim's cooldown to 0 clears it
                if (cooldownManager.registry != null) {
                    // Reads the manager's registry field directly and resets only the sending
                    // player's cooldowns. When registry is null the loop is skipped and only the
                    // confirmation below is sent.
                    for (TrimPattern pattern : cooldownManager.registry.getPatterns()) {
                        cooldownManager.setCooldown(player, pattern, 0L);
                    }
                }
                player.sendMessage(ChatColor.GREEN + "All your trim cooldowns have been reset.");
            }

            case "toggleoffhand" -> {
                if (!(sender instanceof Player player)) {
                    Messages.error(sender,"This command can only be used by a player.");
                    return true;
                }
                UUID id = player.getUniqueId();
                // Reads the current state and then stores its inverse, so each run flips the
                // setting. The message follows newState, the value just stored.
                boolean newState = !offhand.isEnabled(id);
                offhand.setEnabled(id, newState);
                if (newState) Messages.info(player,"Off-hand ability activation has been " + ChatColor.GREEN + "ENABLED" + ChatColor.GRAY + ".");
                else Messages.info(player,"Off-hand ability activation has been " + ChatColor.RED + "DISABLED" + ChatColor.GRAY + ".");
            }

            case "ability" -> {
                if (!(sender instanceof Player player)) {
                    Messages.error(sender,"This command can only be used by a player.");
                    return true;
                }
                // With no trim name, the ability comes from the armor the player wears, and a null
                // pattern is reported as not having a full set of trimmed armor.
                if (rest.length == 0) {
                    TrimPattern pattern = TrimUtil.getCommonPattern(player);
                    if (pattern != null) abilityActivator.runAbility(player, pattern);
                     else Messages.error(player,"You do not have a full set of trimmed armor.");
                    return true;
                }
                String trimName = rest[0].toLowerCase();
                TrimPattern pattern;
                // Names with characters not allowed in a key are treated as unknown
                try {
                    // Unlike config and recipe, this looks the name up in the server's trim
                    // pattern registry under the minecraft namespace rather than in TRIM_NAMES.
                    // For example, "/pt ability Vex" resolves minecraft:vex, and a well-formed key
                    // with no registered pattern gives null.
                    pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(trimName));
                } catch (IllegalArgumentException e) {
                    // Maps a bad key to null so that bad keys and unknown patterns both reach the
                    // same error below.
                    pattern = null;
                }
                if (pattern != null) abilityActivator.runAbility(player, pattern);
                 else Messages.error(player,"Invalid trim ability name.");
            }

            case "config" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                    return true;
                }
                // The required permission comes from the menu rather than a fixed string, and it
                // is also shown to a denied player.
                String permission = configMenu.getAdminPermission();
                if (!player.hasPermission(permission)){
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    player.sendMessage(ChatColor.GRAY + "Required: " + permission);
                    return true;
                }
                if (rest.length > 0) {
                    // "help" is tested before the trim names, so it is never taken as a trim.
                    if (rest[0].equalsIgnoreCase("help")) {
                        player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━ " + ChatColor.DARK_PURPLE + "PowerTrims Config" + ChatColor.GOLD + " ━━━━━━━━━━");
                        player.sendMessage(ChatColor.YELLOW + "/pt config" + ChatColor.GRAY + " — Open the config GUI");
                        player.sendMessage(ChatColor.YELLOW + "/pt config <trim>" + ChatColor.GRAY + " — Open settings for a specific trim");
                        player.sendMessage(ChatColor.YELLOW + "/pt config help" + ChatColor.GRAY + " — Show this help message");
                        player.sendMessage("");
                        player.sendMessage(ChatColor.AQUA + "GUI Controls:");
                        player.sendMessage(ChatColor.GREEN + "  Left-Click" + ChatColor.GRAY + " — Increase value (+1s)");
                        player.sendMessage(ChatColor.RED + "  Right-Click" + ChatColor.GRAY + " — Decrease value (-1s)");
                        player.sendMessage(ChatColor.GOLD + "  Shift-Click" + ChatColor.GRAY + " — Larger changes (±10s)");
                        player.sendMessage(ChatColor.LIGHT_PURPLE + "  Drop (Q)" + ChatColor.GRAY + " — Type value in chat");
                        player.sendMessage(ChatColor.AQUA + "  Middle-Click" + ChatColor.GRAY + " — Reset to default");
                        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
                        return true;
                    } else {
                        // Compares case-insensitively but keeps the list's own spelling, so "/pt
                        // config WARD" opens settings for "ward". Only rest[0] is read, and any
                        // further arguments are ignored.
                        String matchedTrim = null;
                        for (String trim : TRIM_NAMES) {
                            if (trim.equalsIgnoreCase(rest[0])) {
                                matchedTrim = trim;
                                break;
                            }
                        }
                        if (matchedTrim != null) {
                            configMenu.openTrimSettings(player, matchedTrim);
                            return true;
                        } else {
                            player.sendMessage(ChatColor.RED + "Unknown argument: " + rest[0]);
                            player.sendMessage(ChatColor.GRAY + "Use /pt config help for available commands.");
                            return true;
                        }
                    }
                }
                // Reached only when no argument was given, because every path that handles an
                // argument returns above.
                configMenu.openMainMenu(player);
            }

            case "recipe" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return true;
                }
                // Exactly one argument is required, so both "/pt recipe" and "/pt recipe vex
                // extra" get the usage line.
                if (rest.length != 1) {
                    player.sendMessage(ChatColor.RED + "Usage: /pt recipe <trim>");
                    return true;
                }
                String trimName = rest[0].toLowerCase();
                // The name is lowercased first because TRIM_NAMES holds lowercase entries and
                // contains is case-sensitive.
                if (!TRIM_NAMES.contains(trimName)){
                    player.sendMessage(ChatColor.RED + "Invalid trim name.");
                    return true;
                }
                recipeViewer.openRecipeViewer(player, trimName);
            }

            // Unknown subcommands are answered here with a pointer to help, instead of returning
            // false.
            default -> {
                sender.sendMessage(ChatColor.RED + "Unknown subcommand: " + sub);
                sender.sendMessage(ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/pt help" + ChatColor.GRAY + " for a list of commands.");
            }
        }
        // Every path returns true, so Bukkit never falls back to the command's registered usage
        // text; all feedback comes from the messages sent above.
        return true;
    }

    /**
     * Static because it reads no instance state. It also lists /ptrecipeeditor, which is a
     * separate command handled by RecipeEditorCommand, not by this switch.
     */
    private static void sendHelp(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage(ChatColor.GOLD + "━━━━━━━━━━ " + ChatColor.DARK_PURPLE + "✦ PowerTrims" + ChatColor.GOLD + " ━━━━━━━━━━");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.AQUA + "  Player Commands:");
        sender.sendMessage(ChatColor.YELLOW + "  /pt ability [trim]" + ChatColor.GRAY + " — Activate your trim ability");
        sender.sendMessage(ChatColor.YELLOW + "  /pt toggleoffhand" + ChatColor.GRAY + " — Toggle off-hand activation");
        sender.sendMessage(ChatColor.YELLOW + "  /pt trust <player>" + ChatColor.GRAY + " — Trust a player");
        sender.sendMessage(ChatColor.YELLOW + "  /pt untrust <player>" + ChatColor.GRAY + " — Untrust a player");
        sender.sendMessage(ChatColor.YELLOW + "  /pt trustlist" + ChatColor.GRAY + " — View trusted players");
        sender.sendMessage(ChatColor.YELLOW + "  /pt recipe <trim>" + ChatColor.GRAY + " — View a trim's recipe");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.AQUA + "  Admin Commands:");
        sender.sendMessage(ChatColor.YELLOW + "  /pt reload" + ChatColor.GRAY + " — Reload configuration");
        sender.sendMessage(ChatColor.YELLOW + "  /pt resetcooldowns" + ChatColor.GRAY + " — Reset all cooldowns");
        sender.sendMessage(ChatColor.YELLOW + "  /pt config [trim]" + ChatColor.GRAY + " — Open config GUI");
        sender.sendMessage(ChatColor.YELLOW + "  /ptrecipeeditor <trim>" + ChatColor.GRAY + " — Edit a trim's recipe");
        sender.sendMessage("");
        sender.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    @Override
    public final List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // A new mutable list is built on each call, and an empty list means no suggestions for
        // that position.
        List<String> suggestions = new ArrayList<>();

        // Completes the first argument. An empty partial matches every subcommand, because any
        // string starts with "".
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            for (String sub : SUBCOMMANDS) {
                if (sub.startsWith(partial)) {
                    suggestions.add(sub);
                }
            }
            return suggestions;
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String partial = args[1].toLowerCase();

            switch (sub) {
                case "trust", "untrust" -> {
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        // Names are matched in lowercase but added with their real spelling, so a
                        // lowercase prefix still finds a mixed-case name and inserts it as the
                        // player spells it.
                        if (online.getName().toLowerCase().startsWith(partial)) {
                            suggestions.add(online.getName());
                        }
                    }
                }
                // Suggestions here come from TRIM_NAMES, even though the ability branch accepts
                // any pattern name in the registry.
                case "ability", "recipe" -> {
                    for (String trim : TRIM_NAMES) {
                        if (trim.startsWith(partial)) {
                            suggestions.add(trim);
                        }
                    }
                }
                case "config" -> {
                    // "help" is offered ahead of the trim names, in the same order onCommand tests
                    // them.
                    if ("help".startsWith(partial)) {
                        suggestions.add("help");
                    }
                    for (String trim : TRIM_NAMES) {
                        if (trim.startsWith(partial)) {
                            suggestions.add(trim);
                        }
                    }
                }
            }
        }
        // For three or more arguments, or for a second argument after a subcommand with no case
        // above, the list is still empty.
        return suggestions;
    }
}
