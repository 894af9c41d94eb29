// Stand-in for the Bukkit API (written from the plug-in's calls): the server console as a command sender.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
