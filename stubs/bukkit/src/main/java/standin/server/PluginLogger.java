// Stand-in server part (not Bukkit API): a logger printing "[PREFIX] LEVEL: message" to the server's output.
package standin.server;

import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Server;

public class PluginLogger extends Logger {
    private static final SimpleFormatter FORMAT = new SimpleFormatter();
    private final String prefix;
    private final Server server;

    public PluginLogger(String prefix, Server server) {
        super(prefix, null);
        this.prefix = prefix;
        this.server = server;
        setUseParentHandlers(false);
    }

    @Override public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) return;
        Throwable t = record.getThrown();
        // Prints to the server output; Bukkit's PluginLogger passes records to the server's
        // logger.
        server.print("[" + prefix + "] " + record.getLevel().getName() + ": " + FORMAT.formatMessage(record)
                + (t == null ? "" : " (" + t + ")"));
    }
}
