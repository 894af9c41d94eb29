// Stand-in for the Bukkit API (written from the plug-in's calls): loads, enables and disables plug-ins, holds their listeners'
// registration, permissions and commands, and dispatches events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.PluginClassLoader;
import standin.server.PluginInit;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public PluginManager(Server server) { this.server = server; }

    /**
     * Names are lower-cased here, so lookups ignore case; Bukkit matches the plug-in name
     * case-sensitively.
     */
    public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase(Locale.ROOT)); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled(); }

    public Permission getPermission(String name) { return permissions.get(name.toLowerCase(Locale.ROOT)); }

    public void addPermission(Permission perm) {
        String key = perm.getName().toLowerCase(Locale.ROOT);
        if (permissions.containsKey(key)) throw new IllegalArgumentException("The permission " + key + " is already defined!");
        permissions.put(key, perm);
    }

    /** A command by name, alias or plugin:name. */
    public PluginCommand getCommand(String label) { return commands.get(label.toLowerCase(Locale.ROOT)); }

    public List<PluginCommand> getCommands() { return new ArrayList<>(new LinkedHashSet<>(commands.values())); }

    /** Loads a plug-in jar (or classes directory) with its data folder next to it, as a server does. */
    public Plugin loadPlugin(File file) throws Exception {
        return loadPlugin(file, null);
    }

    /** Reads plugin.yml, makes the plug-in's class loader and main class, registers its permissions and commands. */
    public Plugin loadPlugin(File file, File dataFolder) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + file);
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        String main = description.getMain();
        String[] parts = main.split("\\.");
        loader.setPluginPackage(parts.length > 2 ? parts[0] + "." + parts[1] + "." : main.substring(0, main.lastIndexOf('.') + 1));
        Class<? extends JavaPlugin> mainClass = Class.forName(main, true, loader).asSubclass(JavaPlugin.class);
        File folder = dataFolder != null ? dataFolder : new File(file.getAbsoluteFile().getParentFile(), description.getName());
        return loadPlugin(mainClass, description, folder, file);
    }

    /** Makes a plug-in whose main class is already on a class path (the host's built-in plug-ins). */
    public Plugin loadPlugin(Class<? extends JavaPlugin> mainClass, PluginDescriptionFile description, File dataFolder, File file) throws Exception {
        if (getPlugin(description.getName()) != null) throw new IllegalStateException("Ambiguous plugin name " + description.getName());
        JavaPlugin plugin;
        PluginInit.PENDING.set(new PluginInit(server, description, dataFolder, file));
        try {
            var ctor = mainClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            plugin = ctor.newInstance();
        } finally {
            PluginInit.PENDING.remove();
        }
        plugins.put(description.getName().toLowerCase(Locale.ROOT), plugin);
        for (Permission perm : description.getPermissions()) {
            try {
                addPermission(perm);
            } catch (IllegalArgumentException e) {
                server.getLogger().warning("Plugin " + description.getFullName() + " tried to register permission '" + perm.getName() + "' but it's already registered");
            }
        }
        // Bukkit registers a plug-in's commands and permissions when the plug-in is enabled, and
        // the server calls onLoad after loading; this stub does all three inside loadPlugin.
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) registerCommand(plugin, e.getKey(), e.getValue());
        plugin.getLogger().info("Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    private void registerCommand(Plugin plugin, String name, Map<String, Object> props) {
        PluginCommand command = new PluginCommand(name, plugin);
        if (props.get("description") != null) command.setDescription(String.valueOf(props.get("description")));
        if (props.get("usage") != null) command.setUsage(String.valueOf(props.get("usage")));
        if (props.get("permission") != null) command.setPermission(String.valueOf(props.get("permission")));
        if (props.get("permission-message") != null) command.setPermissionMessage(String.valueOf(props.get("permission-message")));
        List<String> aliases = new ArrayList<>();
        Object a = props.get("aliases");
        if (a instanceof List<?> l) l.forEach(o -> aliases.add(String.valueOf(o)));
        else if (a != null) aliases.add(String.valueOf(a));
        command.setAliases(aliases);
        String prefix = plugin.getName().toLowerCase(Locale.ROOT) + ":";
        for (String label : concat(name, aliases)) {
            commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
            commands.put(prefix + label.toLowerCase(Locale.ROOT), command);
        }
    }

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(rest);
        all.add(0, first);
        return all;
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.error("Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then cancels the plug-in's tasks and drops its listeners and services. */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable t) {
                server.error("Error occurred while disabling " + plugin.getDescription().getFullName(), t);
            }
        }
        // Bukkit does this clean-up only while the plug-in is still enabled; here tasks, services
        // and listeners are dropped even for a plug-in that was already disabled.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    public void disablePlugins() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        Collections.reverse(list);
        for (Plugin p : list) disablePlugin(p);
    }

    // ---- events

    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException for this case; this stub throws
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic() || Modifier.isStatic(m.getModifiers())) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
                continue;
            }
            m.setAccessible(true);
            registerEvent(m.getParameterTypes()[0].asSubclass(Event.class), listener, eh.priority(), (l, e) -> {
                try {
                    m.invoke(l, e);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof Exception c ? c : new RuntimeException(ex.getCause());
                }
            }, plugin, eh.ignoreCancelled());
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor,
                              Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        handlerListOf(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled, event));
    }

    /** The HandlerList of the nearest class (the event's own or a superclass) declaring getHandlerList(). */
    private static HandlerList handlerListOf(Class<?> event) {
        for (Class<?> c = event; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot get the handler list of " + c.getName(), e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + event.getName() + ". Static getHandlerList method required!");
    }

    /** Runs the event's listeners in priority order; a listener's exception is reported and the rest still run. */
    public void callEvent(Event event) {
        // Bukkit first checks that an asynchronous event is not fired from the main thread, and
        // the reverse, and throws IllegalStateException otherwise; this stub skips that check.
        for (RegisteredListener l : event.getHandlers().getRegisteredListeners()) {
            if (!l.getPlugin().isEnabled()) continue;
            try {
                l.callEvent(event);
            } catch (Throwable t) {
                server.error("Could not pass event " + event.getEventName() + " to " + l.getPlugin().getDescription().getFullName(), t);
            }
        }
    }
}
