// Stand-in for the Bukkit API (written from the plug-in's calls): the server: players, one flat world "world", plug-ins, scheduler,
// services and recipes. All in-process on one thread. Its output (what players receive, what is logged)
// goes line by line, colour codes stripped, to the sink given by the host.
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.server.ConsoleSender;
import standin.server.PluginLogger;

public class Server {
    private final Consumer<String> out;
    private final Logger logger = new PluginLogger("Server", this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleSender console = new ConsoleSender(this);
    private final World world = new World("world");
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private boolean stopped;

    /** out receives each printed line. */
    public Server(Consumer<String> out) { this.out = out; }

    /** Prints one line (or several, split at newlines) with colour codes stripped. */
    public void print(String line) {
        for (String l : line.split("\n", -1)) out.accept(ChatColor.stripColor(l));
    }

    /** One "error: context: exception" line and the first stack line (reflection wrappers unwrapped). */
    public void error(String context, Throwable t) {
        while (t instanceof InvocationTargetException && t.getCause() != null) t = t.getCause();
        print("error: " + context + ": " + t);
        StackTraceElement[] st = t.getStackTrace();
        if (st.length > 0) print("  at " + st[0]);
    }

    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    public List<World> getWorlds() { return List.of(world); }

    /**
     * This is a snapshot copy, whereas Bukkit returns an unmodifiable live view.
     */
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public Player getPlayer(UUID id) { return players.get(id); }

    public Player getPlayerExact(String name) {
        for (Player p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Exact name (any case), else the online player whose name starts with it most closely. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player p : players.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && p.getName().length() - lower.length() < delta) {
                found = p;
                delta = p.getName().length() - lower.length();
            }
        }
        return found;
    }

    /** A new player joins at the world spawn. */
    public Player addPlayer(String name) {
        Player p = new Player(name, world.getSpawnLocation());
        if (players.containsKey(p.getUniqueId())) throw new IllegalArgumentException(name + " is already online");
        players.put(p.getUniqueId(), p);
        world.addEntity(p);
        return p;
    }

    /** The player leaves (after the quit event). */
    public void removePlayer(Player p) {
        players.remove(p.getUniqueId());
        world.removeEntity(p);
        p.setOnline(false);
    }

    public int broadcastMessage(String message) {
        print(message);
        return players.size();
    }

    /** A CHEST inventory; size a multiple of 9 up to 54. */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new Inventory(owner, InventoryType.CHEST, size, title);
    }

    // ---- recipes

    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        recipes.put(key, recipe);
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    public Iterator<Recipe> recipeIterator() { return new ArrayList<>(recipes.values()).iterator(); }

    // ---- commands

    /** Runs "label args..." (no slash) as the sender; an unknown command tells the sender so. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // Exceptions from the command reach the caller unwrapped, whereas Bukkit wraps them in
        // CommandException.
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** Completions of the last word of "label args..." (a trailing space starts a new, empty word). */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null || parts.length == 1 || !command.testPermissionSilent(sender)) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // ---- time

    /** One tick: scheduled tasks run, then potion effects run down. */
    public void tick() {
        scheduler.tick();
        for (Entity e : world.getEntities()) if (e instanceof LivingEntity l) l.tickEffects();
    }

    public boolean isStopped() { return stopped; }

    /** Disables every plug-in (in reverse load order); the server is then done. */
    public void shutdown() {
        if (stopped) return;
        pluginManager.disablePlugins();
        stopped = true;
    }
}
