// Stand-in server part (not Bukkit API): the console; it has every permission and its messages print as
// "[console] chat: text".
package standin.server;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

public class ConsoleSender implements ConsoleCommandSender {
    private final Server server;

    public ConsoleSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) {
        for (String line : (message == null ? "" : message).split("\n", -1)) server.print("[console] chat: " + line);
    }

    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }
    @Override public Server getServer() { return server; }
}
