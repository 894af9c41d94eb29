// Stand-in for the Bukkit API (written from the plug-in's calls): a plug-in's main class; its constructor takes server, description and
// data folder from the loader (standin.server.PluginInit).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.server.PluginInit;
import standin.server.PluginLogger;

public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder, file, configFile;
    private final Logger logger;
    private boolean enabled;
    private FileConfiguration newConfig;

    public JavaPlugin() {
        PluginInit init = PluginInit.PENDING.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the server's plugin loader");
        server = init.server();
        description = init.description();
        dataFolder = init.dataFolder();
        file = init.file();
        configFile = new File(dataFolder, "config.yml");
        logger = new PluginLogger(description.getName(), server);
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    protected final File getFile() { return file; }
    @Override public final Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }

    /** Calls onEnable / onDisable when the state changes (used by the plug-in manager). */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    /** Always a new configuration object: the data folder's config.yml over the jar's one as defaults. */
    @Override public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            try (InputStreamReader r = new InputStreamReader(defaults, StandardCharsets.UTF_8)) {
                newConfig.setDefaults(YamlConfiguration.loadConfiguration(r));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Cannot read the default config.yml", e);
            }
        }
    }

    @Override public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    @Override public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    /**
     * Bukkit rejects a null or empty path with IllegalArgumentException and turns backslashes into
     * slashes before the lookup; this stub does neither.
     */
    public void saveResource(String resourcePath, boolean replace) {
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File out = new File(dataFolder, resourcePath);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    /** A file of the plug-in's own jar or classes directory; null if absent. */
    @Override public InputStream getResource(String filename) {
        // Bukkit's JavaPlugin throws IllegalArgumentException for a null filename; this stub has
        // no such check.
        try {
            ClassLoader cl = getClass().getClassLoader();
            URL url = cl instanceof URLClassLoader u ? u.findResource(filename) : cl.getResource(filename);
            if (url == null) return null;
            var connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** A command this plug-in declared in plugin.yml (by name or alias). */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginManager().getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    /**
     * Bukkit finds the plug-in through the class's own plug-in class loader and throws
     * IllegalStateException when the plug-in is not made yet. This stub instead returns the first
     * plug-in in the manager's list that is an instance of the class, so a subclass also matches,
     * and throws IllegalArgumentException when there is none.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) if (clazz.isInstance(p)) return clazz.cast(p);
        throw new IllegalArgumentException(clazz.getName() + " is not loaded");
    }

    @Override public String toString() { return description.getFullName(); }
}
