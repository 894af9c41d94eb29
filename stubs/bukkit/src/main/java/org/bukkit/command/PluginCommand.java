// Stand-in for the Bukkit API (written from the plug-in's calls): a command a plug-in declares in plugin.yml.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner;
        setUsage("");
    }

    /** Checks the permission, runs the executor, and sends the usage when it returns false. */
    @Override public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled())
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getDescription().getFullName() + " - plugin is disabled.");
        if (!testPermission(sender)) return true;
        // An exception from the executor propagates unchanged here; Bukkit wraps it in a
        // CommandException.
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty())
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        return success;
    }

    /** The completer, else the executor if it completes, else online player names. */
    @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = null;
        if (completer != null) completions = completer.onTabComplete(sender, this, alias, args);
        if (completions == null && executor instanceof TabCompleter t) completions = t.onTabComplete(sender, this, alias, args);
        return completions == null ? super.tabComplete(sender, alias, args) : completions;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public Plugin getPlugin() { return owningPlugin; }
}
