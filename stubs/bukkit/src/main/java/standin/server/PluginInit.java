// Stand-in server part (not Bukkit API): what a JavaPlugin's constructor takes from the loader that makes it.
package standin.server;

import java.io.File;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public record PluginInit(Server server, PluginDescriptionFile description, File dataFolder, File file) {
    /** Set by the plug-in manager around the constructor call of a plug-in's main class. */
    public static final ThreadLocal<PluginInit> PENDING = new ThreadLocal<>();
}
