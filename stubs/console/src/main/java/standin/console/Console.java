// Stand-in console host (not Bukkit): loads a plug-in jar (or classes directory) into the stand-in server
// the way a server does and drives it with one verb line at a time.
//
//   java -jar stubs/console/target/standin-console-1.0.0-all.jar [--worldguard] [--data DIR] PLUGIN.jar
//
// --worldguard: the WorldGuard stand-in is loaded and enabled first. --data DIR: the plug-in's data folder
// (default: a new temporary directory). Lines are read from stdin until `stop` or end of input. Output:
// what players receive ("[NAME] chat: text", "[NAME] title: title | subtitle", "[NAME] actionbar: text"
// when it changes), what plug-ins log ("[PowerTrims] INFO: msg"), every event of the plug-in's
// api.events package as it fires ("event: Name field=value ..."), and the verbs' own lines ("VERB: ...").
// A bad name or number gives "error: ..."; an exception from the plug-in gives "error: ..." and its first
// stack line. Colour codes are stripped. NAME is a player (or, where it says so, a mob made by `mob`).
//
//   join NAME                       a player joins at 0.5 64 0.5 (ground is STONE up to y 63)
//   op NAME                         makes the player an operator (ops have every permission)
//   armor NAME TRIM[,T,T,T] [ns:key]  diamond helmet..boots with those trims (one for all or one per piece,
//                                   helmet first), the key stored as a BYTE on each piece; each piece is put
//                                   on by a click on its armour slot (cursor holding it), what was worn is gone
//   unarmor NAME SLOT               helmet|chestplate|leggings|boots: shift-click on that armour slot
//   hold NAME MATERIAL              puts a new item in the main hand (AIR empties it)
//   cmd NAME|console LINE           runs a command line (with or without the slash)
//   tab NAME LINE                   tab completion of LINE (a trailing space starts a new, empty word)
//   sneak NAME on|off               sneaking
//   slot NAME N                     hotbar key N (0-8): PlayerItemHeldEvent; the slot stays if cancelled
//   swap NAME                       the swap-hands key (F): PlayerSwapHandItemsEvent
//   click NAME SLOT [TYPE]          InventoryClickEvent on the open view; SLOT is the raw slot (menu slots
//                                   first, then the player's inventory); TYPE LEFT (default), RIGHT,
//                                   SHIFT_LEFT, SHIFT_RIGHT, MIDDLE, DROP; when not cancelled, items move
//   place NAME SLOT MATERIAL        a left click on SLOT with a new MATERIAL item on the cursor (anything
//                                   left on the cursor afterwards is dropped)
//   close NAME                      closes the open menu (InventoryCloseEvent)
//   chat NAME TEXT                  AsyncPlayerChatEvent; broadcast "<NAME> TEXT" unless cancelled
//   hit ATTACKER VICTIM [AMOUNT]    victim.damage(AMOUNT (default 1), attacker); players or mobs
//   mob zombie NAME X Y Z           spawns a zombie named NAME
//   tp NAME X Y Z [CAUSE]           teleport (players: PlayerTeleportEvent, cause default COMMAND); mobs too
//   look NAME YAW PITCH             turns the player (or mob)
//   pearl NAME                      ProjectileLaunchEvent for an EnderPearl, then an ENDER_PEARL teleport to
//                                   where it lands (first solid block along the look, at most 40 blocks)
//   eat NAME MATERIAL               PlayerItemConsumeEvent; then +4 food, or for CHORUS_FRUIT a CHORUS_FRUIT
//                                   teleport up to 8 blocks away
//   die NAME                        health 0: PlayerDeathEvent, then respawn at the spawn (mobs: gone)
//   quit NAME / kick NAME           PlayerQuitEvent / PlayerKickEvent (+ PlayerQuitEvent); the player leaves
//   block X Y Z MATERIAL            sets a block
//   tick [N]                        advances N (default 1) ticks: scheduled tasks run, effects run down
//   show NAME                       health/max, scale, food, location, effects, armour with trims and keys,
//                                   velocity, flight, held items, open inventory title and filled slots
//                                   (players or mobs)
//   entities                        every entity of the world
//   recipes                         every registered recipe
//   region deny|allow X1 Z1 X2 Z2   (with --worldguard) a region where every flag is denied / allowed
//   api NAME [TRIM]                 every PowerTrimsAPI answer, asked through PowerTrimsAPI.getInstance()
//                                   (TRIM defaults to the worn trim; trim questions are skipped without one)
//   cancel EVENT                    the host's listener cancels the next event of that simple class name
//   lore TRIM                       TrimConfig getTrimDisplayName / getTrimLore for that trim
//   ritual X Y Z SECONDS            a RitualEffect there, counting down, cleaned up at 0
//   stop                            disables the plug-ins and ends
//
// In-process (tests): Console c = Console.start(pluginJarOrClassesDir, dataDir, worldGuard);
// String out = c.exec("join Alice"); ... c.stop(); c.startOutput() holds what loading printed. Consoles
// may run one after another in one JVM; each has its own server.
package standin.console;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class Console {
    private static final String API_EVENTS = "divi.powerTrims.api.events";
    private static final String[] ARMOR = { "helmet", "chestplate", "leggings", "boots" };
    private static final Material[] DIAMOND = { Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS };
    /** Bukkit events the `cancel` verb can reach. */
    private static final List<Class<? extends Event>> CANCELLABLE = List.of(AsyncPlayerChatEvent.class, PlayerItemHeldEvent.class,
            PlayerKickEvent.class, PlayerSwapHandItemsEvent.class, PlayerTeleportEvent.class, PlayerItemConsumeEvent.class,
            EntityDamageEvent.class, ProjectileLaunchEvent.class, InventoryClickEvent.class, InventoryDragEvent.class);

    /** Owner of the host's example listener and tasks. */
    static final class HostPlugin extends JavaPlugin implements Listener {
        private final java.util.logging.Logger quiet = java.util.logging.Logger.getAnonymousLogger();

        HostPlugin() { quiet.setLevel(java.util.logging.Level.OFF); }

        @Override public java.util.logging.Logger getLogger() { return quiet; }
    }

    private List<String> out = new ArrayList<>();
    private final String startOutput;
    private final Server server;
    private final Plugin plugin;
    private final HostPlugin host;
    private final boolean worldGuard;
    private final Map<String, LivingEntity> mobs = new LinkedHashMap<>();
    private final Set<String> cancelNext = new HashSet<>();
    private final Set<String> cancellableNames = new HashSet<>();
    private final Random random = new Random(1);

    private Console(Path pluginPath, Path dataDir, boolean worldGuard) throws Exception {
        this.worldGuard = worldGuard;
        Server old = Bukkit.getServer();
        if (old != null && !old.isStopped()) old.shutdown();
        server = new Server(line -> out.add(line));
        Bukkit.setServer(server);
        File data = (dataDir != null ? dataDir : Files.createTempDirectory("standin-data")).toFile();
        var pm = server.getPluginManager();
        host = (HostPlugin) pm.loadPlugin(HostPlugin.class, new PluginDescriptionFile("StandInHost", "1.0", HostPlugin.class.getName()),
                new File(data.getParentFile(), "StandInHost"), null);
        pm.enablePlugin(host);
        if (worldGuard) {
            Plugin wg = pm.loadPlugin(WorldGuardPlugin.class, new PluginDescriptionFile("WorldGuard", "7.0-standin", WorldGuardPlugin.class.getName()),
                    new File(data.getParentFile(), "WorldGuard"), null);
            pm.enablePlugin(wg);
        }
        plugin = pm.loadPlugin(pluginPath.toFile(), data);
        listenToEvents(pluginPath.toFile());
        pm.enablePlugin(plugin);
        startOutput = String.join("\n", out);
        out = new ArrayList<>();
    }

    /** Loads and enables the plug-in (and, with worldGuard, the WorldGuard stand-in first); dataDir may be null. */
    public static Console start(Path pluginJarOrClassesDir, Path dataDir, boolean worldGuard) throws Exception {
        return new Console(pluginJarOrClassesDir, dataDir, worldGuard);
    }

    public String startOutput() { return startOutput; }
    public Server server() { return server; }
    public Plugin plugin() { return plugin; }

    /** Runs one verb line; returns everything printed meanwhile, lines joined with \n. */
    public String exec(String line) {
        try {
            run(line);
        } catch (Fail f) {
            print("error: " + f.getMessage());
        } catch (Throwable t) {
            server.error(line.trim().split("\\s+")[0], t);
        }
        String result = String.join("\n", out);
        out = new ArrayList<>();
        return result;
    }

    /** Disables the plug-ins; returns what that printed. */
    public String stop() {
        server.shutdown();
        try {
            if (plugin.getClass().getClassLoader() instanceof java.net.URLClassLoader u) u.close();
        } catch (IOException ignored) {
        }
        String result = String.join("\n", out);
        out = new ArrayList<>();
        return result;
    }

    public static void main(String[] args) throws Exception {
        boolean wg = false;
        Path data = null, jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--worldguard")) wg = true;
            else if (args[i].equals("--data") && i + 1 < args.length) data = Path.of(args[++i]);
            else if (jar == null && !args[i].startsWith("--")) jar = Path.of(args[i]);
            else jar = null;
        }
        if (jar == null) {
            System.err.println("usage: java -jar standin-console-all.jar [--worldguard] [--data DIR] PLUGIN.jar");
            System.exit(2);
        }
        Console c = start(jar, data, wg);
        emit(c.startOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("stop")) break;
            emit(c.exec(line));
        }
        emit(c.stop());
        System.exit(0);
    }

    private static void emit(String text) {
        if (!text.isEmpty()) System.out.println(text);
        System.out.flush();
    }

    // ---- verbs

    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private void print(String line) { server.print(line); }

    private void run(String line) throws Exception {
        String l = line.stripLeading();
        if (l.endsWith("\r")) l = l.substring(0, l.length() - 1);
        if (l.isBlank() || l.startsWith("#")) return;
        String[] w = l.trim().split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        switch (verb) {
            case "join" -> {
                need(w, 2, "join NAME");
                if (server.getPlayerExact(w[1]) != null || mobs.containsKey(w[1].toLowerCase(Locale.ROOT))) throw new Fail(w[1] + " is already here");
                server.addPlayer(w[1]);
                server.broadcastMessage(w[1] + " joined the game");
            }
            case "op" -> {
                need(w, 2, "op NAME");
                player(w[1]).setOp(true);
                print("op: made " + w[1] + " a server operator");
            }
            case "armor" -> armor(w);
            case "unarmor" -> unarmor(w);
            case "hold" -> {
                need(w, 3, "hold NAME MATERIAL");
                Player p = player(w[1]);
                p.getInventory().setItemInMainHand(new ItemStack(material(w[2])));
                print("hold: " + p.getName() + " holds " + p.getInventory().getItemInMainHand().getType() + " in slot " + p.getInventory().getHeldItemSlot());
            }
            case "cmd" -> {
                String[] parts = l.split("\\s+", 3);
                if (parts.length < 3) throw new Fail("usage: cmd NAME|console LINE");
                CommandSender sender = parts[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(parts[1]);
                String commandLine = parts[2].trim();
                server.dispatchCommand(sender, commandLine.startsWith("/") ? commandLine.substring(1) : commandLine);
            }
            case "tab" -> tab(l);
            case "sneak" -> {
                need(w, 3, "sneak NAME on|off");
                player(w[1]).setSneaking(onOff(w[2]));
            }
            case "slot" -> {
                need(w, 3, "slot NAME N");
                Player p = player(w[1]);
                int n = integer(w[2]);
                if (n < 0 || n > 8) throw new Fail("slot must be 0-8: " + n);
                int old = p.getInventory().getHeldItemSlot();
                PlayerItemHeldEvent event = new PlayerItemHeldEvent(p, old, n);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) print("slot: cancelled, " + p.getName() + " stays on slot " + old);
                else p.getInventory().setHeldItemSlot(n);
            }
            case "swap" -> {
                need(w, 2, "swap NAME");
                Player p = player(w[1]);
                PlayerInventory inv = p.getInventory();
                PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p, inv.getItemInOffHand().clone(), inv.getItemInMainHand().clone());
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    print("swap: cancelled");
                } else {
                    inv.setItemInMainHand(event.getMainHandItem());
                    inv.setItemInOffHand(event.getOffHandItem());
                }
            }
            case "click" -> {
                if (w.length < 3 || w.length > 4) throw new Fail("usage: click NAME SLOT [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE|DROP]");
                Player p = player(w[1]);
                ClickType type = w.length == 4 ? clickType(w[3]) : ClickType.LEFT;
                print("click: " + (click(p, rawSlot(p, w[2]), type) ? "cancelled" : "done"));
            }
            case "place" -> {
                need(w, 4, "place NAME SLOT MATERIAL");
                Player p = player(w[1]);
                int raw = rawSlot(p, w[2]);
                p.setItemOnCursor(new ItemStack(material(w[3])));
                boolean cancelled = click(p, raw, ClickType.LEFT);
                p.setItemOnCursor(null);
                print("place: " + (cancelled ? "cancelled" : "done"));
            }
            case "close" -> {
                need(w, 2, "close NAME");
                Player p = player(w[1]);
                if (p.getOpenInventory().getType() == InventoryType.CRAFTING) print("close: nothing open");
                else p.closeInventory();
            }
            case "chat" -> {
                String[] parts = l.split("\\s+", 3);
                if (parts.length < 3) throw new Fail("usage: chat NAME TEXT");
                Player p = player(parts[1]);
                // The event is marked asynchronous but is fired on the calling thread and finishes
                // before the next verb; a real server fires player chat off the main thread.
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, parts[2], new LinkedHashSet<>(server.getOnlinePlayers()));
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    print("chat: cancelled");
                } else {
                    String text = String.format(event.getFormat(), p.getDisplayName(), event.getMessage());
                    for (Player r : event.getRecipients()) r.sendMessage(text);
                }
            }
            case "hit" -> {
                if (w.length < 3 || w.length > 4) throw new Fail("usage: hit ATTACKER VICTIM [AMOUNT]");
                Entity attacker = entity(w[1]);
                if (!(entity(w[2]) instanceof LivingEntity victim)) throw new Fail(w[2] + " cannot be hurt");
                victim.damage(w.length == 4 ? number(w[3]) : 1.0, attacker);
                print("hit: " + victim.getName() + (victim.isDead() ? " died" : " health " + fmt(victim.getHealth()) + "/" + fmt(victim.getAttribute(Attribute.MAX_HEALTH).getValue())));
            }
            case "mob" -> {
                need(w, 6, "mob zombie NAME X Y Z");
                if (!w[1].equalsIgnoreCase("zombie")) throw new Fail("only zombies: " + w[1]);
                String name = w[2];
                if (server.getPlayerExact(name) != null || (mobs.containsKey(name.toLowerCase(Locale.ROOT)) && mobs.get(name.toLowerCase(Locale.ROOT)).isValid()))
                    throw new Fail(name + " is already here");
                Zombie z = world().spawn(location(w, 3), Zombie.class, e -> e.setCustomName(name));
                mobs.put(name.toLowerCase(Locale.ROOT), z);
                print("mob: zombie " + name + " at " + where(z.getLocation()));
            }
            case "tp" -> {
                if (w.length < 5 || w.length > 6) throw new Fail("usage: tp NAME X Y Z [CAUSE]");
                Entity e = entity(w[1]);
                Location to = location(w, 2);
                to.setYaw(e.getLocation().getYaw());
                to.setPitch(e.getLocation().getPitch());
                TeleportCause cause = w.length == 6 ? enumOf(TeleportCause.class, w[5]) : TeleportCause.COMMAND;
                print("tp: " + (e.teleport(to, cause) ? e.getName() + " at " + where(e.getLocation()) : "cancelled"));
            }
            case "look" -> {
                need(w, 4, "look NAME YAW PITCH");
                entity(w[1]).setRotation((float) number(w[2]), (float) number(w[3]));
            }
            case "pearl" -> pearl(w);
            case "eat" -> eat(w);
            case "die" -> {
                need(w, 2, "die NAME");
                if (!(entity(w[1]) instanceof LivingEntity e)) throw new Fail(w[1] + " cannot die");
                e.setHealth(0);
                if (!(e instanceof Player)) print("die: " + e.getName() + " died");
            }
            case "quit" -> {
                need(w, 2, "quit NAME");
                quit(player(w[1]), w[1] + " left the game");
            }
            case "kick" -> {
                need(w, 2, "kick NAME");
                Player p = player(w[1]);
                PlayerKickEvent event = new PlayerKickEvent(p, "Kicked by an operator", w[1] + " left the game");
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) print("kick: cancelled");
                else quit(p, event.getLeaveMessage());
            }
            case "block" -> {
                need(w, 5, "block X Y Z MATERIAL");
                Material m = material(w[4]);
                if (!m.isBlock()) throw new Fail(m + " is not a block");
                world().getBlockAt(integer(w[1]), integer(w[2]), integer(w[3])).setType(m);
            }
            case "tick" -> {
                int n = w.length > 1 ? integer(w[1]) : 1;
                if (n < 0) throw new Fail("bad number: " + w[1]);
                for (int i = 0; i < n; i++) server.tick();
            }
            case "show" -> {
                need(w, 2, "show NAME");
                show(entity(w[1]));
            }
            case "entities" -> {
                List<Entity> all = world().getEntities();
                print("entities: " + all.size());
                for (Entity e : all) print("entities: " + describe(e));
            }
            case "recipes" -> recipes();
            case "region" -> {
                need(w, 6, "region deny|allow X1 Z1 X2 Z2");
                if (!worldGuard) throw new Fail("start the console with --worldguard for regions");
                var regions = WorldGuard.getInstance().getPlatform().getRegionContainer();
                int x1 = integer(w[2]), z1 = integer(w[3]), x2 = integer(w[4]), z2 = integer(w[5]);
                switch (w[1].toLowerCase(Locale.ROOT)) {
                    case "deny" -> regions.deny(world().getName(), x1, z1, x2, z2);
                    case "allow" -> regions.allow(world().getName(), x1, z1, x2, z2);
                    default -> throw new Fail("region deny|allow, not " + w[1]);
                }
                print("region: " + w[1].toLowerCase(Locale.ROOT) + " " + x1 + " " + z1 + " .. " + x2 + " " + z2);
            }
            case "api" -> api(w);
            case "cancel" -> {
                need(w, 2, "cancel EVENT");
                if (!cancellableNames.contains(w[1])) throw new Fail("not an event the host can cancel: " + w[1] + " (one of " + new java.util.TreeSet<>(cancellableNames) + ")");
                cancelNext.add(w[1]);
                print("cancel: the next " + w[1] + " will be cancelled");
            }
            case "lore" -> {
                need(w, 2, "lore TRIM");
                Object config = plugin.getClass().getMethod("getConfigManager").invoke(plugin);
                print("lore: name = " + config.getClass().getMethod("getTrimDisplayName", String.class).invoke(config, w[1]));
                for (Object o : (List<?>) config.getClass().getMethod("getTrimLore", String.class).invoke(config, w[1])) print("lore: | " + o);
            }
            case "ritual" -> ritual(w);
            case "stop" -> print(stop());
            default -> throw new Fail("unknown verb: " + w[0]);
        }
    }

    // ---- verbs with more to them

    private void armor(String[] w) {
        if (w.length < 3 || w.length > 4) throw new Fail("usage: armor NAME TRIM[,TRIM,TRIM,TRIM] [ns:key]");
        Player p = player(w[1]);
        String[] names = w[2].split(",");
        if (names.length != 1 && names.length != 4) throw new Fail("one trim or four (helmet, chestplate, leggings, boots): " + w[2]);
        NamespacedKey key = null;
        if (w.length == 4) {
            key = w[3].contains(":") ? NamespacedKey.fromString(w[3].toLowerCase(Locale.ROOT)) : null;
            if (key == null) throw new Fail("bad key (ns:key): " + w[3]);
        }
        ItemStack[] pieces = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(names[names.length == 1 ? 0 : i].toLowerCase(Locale.ROOT)));
            if (pattern == null) throw new Fail("unknown trim: " + names[names.length == 1 ? 0 : i]);
            pieces[i] = new ItemStack(DIAMOND[i]);
            ArmorMeta meta = (ArmorMeta) pieces[i].getItemMeta();
            meta.setTrim(new ArmorTrim(TrimMaterial.QUARTZ, pattern));
            if (key != null) meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            pieces[i].setItemMeta(meta);
        }
        p.closeInventory();
        for (int i = 0; i < 4; i++) {
            p.setItemOnCursor(pieces[i]);
            if (click(p, 5 + i, ClickType.LEFT)) print("armor: putting on the " + ARMOR[i] + " was cancelled");
            p.setItemOnCursor(null);
        }
        StringBuilder sb = new StringBuilder("armor: " + p.getName() + " wears");
        ItemStack[] worn = p.getInventory().getArmorContents();
        for (int i = 0; i < 4; i++) sb.append(' ').append(ARMOR[i]).append('=').append(trimOf(worn[3 - i]));
        print(sb.toString());
    }

    private void unarmor(String[] w) {
        need(w, 3, "unarmor NAME helmet|chestplate|leggings|boots");
        Player p = player(w[1]);
        int i = Arrays.asList(ARMOR).indexOf(w[2].toLowerCase(Locale.ROOT));
        if (i < 0) throw new Fail("no armour slot " + w[2] + " (helmet|chestplate|leggings|boots)");
        p.closeInventory();
        ItemStack piece = p.getOpenInventory().getItem(5 + i);
        if (piece == null) throw new Fail(p.getName() + " wears no " + ARMOR[i]);
        print("unarmor: " + (click(p, 5 + i, ClickType.SHIFT_LEFT) ? "cancelled" : p.getName() + " took off the " + ARMOR[i]));
    }

    private void tab(String l) {
        String[] parts = l.split("\\s+", 3);
        if (parts.length < 3) throw new Fail("usage: tab NAME LINE");
        CommandSender sender = parts[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(parts[1]);
        String line = parts[2].startsWith("/") ? parts[2].substring(1) : parts[2];
        List<String> result;
        // The first word is completed only from plug-in command names, never aliases, and the
        // server's own commands are not offered as a real server would offer them.
        if (!line.contains(" ")) {
            result = new ArrayList<>();
            for (PluginCommand c : server.getPluginManager().getCommands())
                if (c.getName().startsWith(line.toLowerCase(Locale.ROOT)) && c.testPermissionSilent(sender)) result.add(c.getName());
        } else {
            result = server.tabComplete(sender, line);
        }
        print("tab: " + (result.isEmpty() ? "(none)" : String.join(", ", result)));
    }

    /** Fires the click; when not cancelled the items move as the click would move them. True if cancelled. */
    private boolean click(Player p, int raw, ClickType type) {
        InventoryView view = p.getOpenInventory();
        InventoryType.SlotType slotType = view.getSlotType(raw);
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, raw, type);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return true;
        if (p.getOpenInventory() != view) return false;
        ItemStack slot = view.getItem(raw), cursor = p.getItemOnCursor();
        boolean cursorEmpty = cursor.getType().isAir();
        switch (type) {
            case LEFT, RIGHT -> {
                // Only materials ending in _HELMET, _CHESTPLATE, _LEGGINGS or _BOOTS fit the
                // matching armour slot (raw slots 5 to 8); in the game a carved pumpkin or a head
                // also fits the head slot and an elytra fits the chest slot.
                if (slotType == InventoryType.SlotType.ARMOR && !cursorEmpty && !cursor.getType().name().endsWith("_" + ARMOR[raw - 5].toUpperCase(Locale.ROOT))) return false;
                // A result slot is only taken from with an empty cursor; the game also adds the
                // result to a matching stack already on the cursor.
                if (slotType == InventoryType.SlotType.RESULT && !cursorEmpty) return false;
                if (type == ClickType.RIGHT && cursorEmpty && slot != null) {
                    ItemStack half = slot.clone();
                    half.setAmount((slot.getAmount() + 1) / 2);
                    slot.setAmount(slot.getAmount() - half.getAmount());
                    view.setItem(raw, slot.getAmount() > 0 ? slot : null);
                    p.setItemOnCursor(half);
                } else if (!cursorEmpty && (slot == null || slot.isSimilar(cursor))) {
                    int have = slot == null ? 0 : slot.getAmount();
                    // Every stack here fills to 64, so 40 on the cursor clicked onto 30 of the
                    // same item moves 34 and leaves 6. The game caps a slot at the item's maximum
                    // stack size, such as 16 for ender pearls or 1 for armour.
                    int move = Math.min(type == ClickType.RIGHT ? 1 : cursor.getAmount(), 64 - have);
                    ItemStack put = cursor.clone();
                    put.setAmount(have + move);
                    view.setItem(raw, put);
                    cursor.setAmount(cursor.getAmount() - move);
                    p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
                } else {
                    view.setItem(raw, cursorEmpty ? null : cursor);
                    p.setItemOnCursor(slot);
                }
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                if (slot == null) return false;
                view.setItem(raw, null);
                Inventory from = view.getInventory(raw);
                ItemStack rest = slot;
                if (from == view.getTopInventory() || slotType == InventoryType.SlotType.ARMOR) {
                    rest = leftover(view.getBottomInventory().addItem(slot));
                } else if (view.getType() != InventoryType.CRAFTING) {
                    rest = leftover(view.getTopInventory().addItem(slot));
                } else {
                    // With only the player's own inventory open, shift-click moves just an armour
                    // piece into its empty armour slot and puts anything else back where it was;
                    // the game also moves items between the hotbar and the main storage.
                    for (int i = 0; i < 4; i++) {
                        if (slot.getType().name().endsWith("_" + ARMOR[i].toUpperCase(Locale.ROOT)) && view.getItem(5 + i) == null) {
                            view.setItem(5 + i, slot);
                            rest = null;
                        }
                    }
                }
                if (rest != null) view.setItem(raw, rest);
            }
            // A drop click only lowers the stack, by one for DROP or to nothing for CONTROL_DROP,
            // and spawns no item; in the game the dropped item lands in the world as an entity.
            case DROP, CONTROL_DROP -> {
                if (slot == null) return false;
                slot.setAmount(type == ClickType.DROP ? slot.getAmount() - 1 : 0);
                view.setItem(raw, slot.getAmount() > 0 ? slot : null);
            }
            // MIDDLE moves nothing here; in the game a middle click in creative mode puts a full
            // copy of the stack on the cursor.
            default -> { }
        }
        return false;
    }

    private static ItemStack leftover(Map<Integer, ItemStack> left) { return left.isEmpty() ? null : left.values().iterator().next(); }

    private void pearl(String[] w) {
        need(w, 2, "pearl NAME");
        Player p = player(w[1]);
        Location eye = p.getEyeLocation();
        EnderPearl pearl = world().spawn(eye, EnderPearl.class, e -> e.setShooter(p));
        ProjectileLaunchEvent launch = new ProjectileLaunchEvent(pearl);
        Bukkit.getPluginManager().callEvent(launch);
        if (launch.isCancelled()) {
            pearl.remove();
            print("pearl: launch cancelled");
            return;
        }
        // The pearl does not fly: the landing point is found at once along a straight line of at
        // most 40 blocks. A thrown pearl in the game follows a falling arc and teleports on impact
        // some ticks later.
        Vector dir = eye.getDirection();
        RayTraceResult hit = world().rayTraceBlocks(eye, dir, 40);
        Vector end = hit != null ? hit.getHitPosition().subtract(dir.clone().multiply(0.1)) : eye.toVector().add(dir.clone().multiply(40));
        Location to = new Location(world(), end.getX(), 0, end.getZ(), eye.getYaw(), eye.getPitch());
        // The player lands on top of the highest block at the landing x and z, so a hit under a
        // roof puts them on the roof; the game teleports to where the pearl hit.
        to.setY(world().getHighestBlockYAt(to) + 1);
        pearl.remove();
        print("pearl: " + (p.teleport(to, TeleportCause.ENDER_PEARL) ? p.getName() + " landed at " + where(p.getLocation()) : "teleport cancelled"));
    }

    private void eat(String[] w) {
        need(w, 3, "eat NAME MATERIAL");
        Player p = player(w[1]);
        Material m = material(w[2]);
        // The eaten item is a new one and nothing is taken from the player's hand, whereas the
        // game uses up one item from the hand that ate it.
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(p, new ItemStack(m));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            print("eat: cancelled");
        } else if (m == Material.CHORUS_FRUIT) {
            // Only x and z move, each by a whole number from -8 to 8, and the player lands on the
            // highest block there. Chorus fruit in the game also tries other heights within 8
            // blocks, and may leave the player in place when it finds no safe spot.
            Location to = p.getLocation().add(random.nextInt(17) - 8, 0, random.nextInt(17) - 8);
            to.setY(world().getHighestBlockYAt(to) + 1);
            print("eat: " + (p.teleport(to, TeleportCause.CHORUS_FRUIT) ? p.getName() + " ate " + m + " and is at " + where(p.getLocation()) : p.getName() + " ate " + m + ", teleport cancelled"));
        } else {
            // Any material, food or not, gives 4 food here, capped at 20 (18 becomes 20), and
            // saturation does not change; in the game both depend on the food eaten.
            p.setFoodLevel(Math.min(20, p.getFoodLevel() + 4));
            print("eat: " + p.getName() + " ate " + m + ", food " + p.getFoodLevel());
        }
    }

    private void quit(Player p, String message) {
        Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(p, message));
        p.closeInventory();
        server.removePlayer(p);
        if (message != null) server.broadcastMessage(message);
    }

    private void show(Entity e) {
        String n = "show: " + e.getName() + " ";
        if (e instanceof LivingEntity l) {
            print(n + "health " + fmt(l.getHealth()) + "/" + fmt(l.getAttribute(Attribute.MAX_HEALTH).getValue())
                    + " scale " + fmt(l.getAttribute(Attribute.SCALE).getValue())
                    + (l instanceof Player p ? " food " + p.getFoodLevel() + " saturation " + fmt(p.getSaturation()) : ""));
        }
        print(n + "location " + where(e.getLocation()) + " yaw " + fmt(e.getLocation().getYaw()) + " pitch " + fmt(e.getLocation().getPitch())
                + (e.isOnGround() ? " on ground" : ""));
        Vector v = e.getVelocity();
        print(n + "velocity " + fmt(v.getX()) + " " + fmt(v.getY()) + " " + fmt(v.getZ()));
        if (e instanceof LivingEntity l) {
            print(n + "effects " + (l.getActivePotionEffects().isEmpty() ? "none" : l.getActivePotionEffects().stream()
                    .map(pe -> pe.getType().getName() + " " + (pe.getAmplifier() + 1) + " (" + (pe.getDuration() < 0 ? "infinite" : pe.getDuration() + "t") + ")")
                    .collect(Collectors.joining(", "))));
        }
        if (!(e instanceof Player p)) return;
        print(n + "op " + p.isOp() + " sneaking " + p.isSneaking() + " gamemode " + p.getGameMode() + " flight " + p.getAllowFlight() + " flying " + p.isFlying());
        ItemStack[] worn = p.getInventory().getArmorContents();
        for (int i = 0; i < 4; i++) print(n + ARMOR[i] + " " + item(worn[3 - i]));
        print(n + "hand slot " + p.getInventory().getHeldItemSlot() + " " + item(p.getInventory().getItemInMainHand()) + ", off hand " + item(p.getInventory().getItemInOffHand()) + ", cursor " + item(p.getItemOnCursor()));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i) != null) items.add(i + "=" + item(p.getInventory().getItem(i)));
        print(n + "inventory " + (items.isEmpty() ? "empty" : String.join(", ", items)));
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        if (view.getType() == InventoryType.CRAFTING) {
            print(n + "open nothing");
            return;
        }
        print(n + "open \"" + view.getTitle() + "\" (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) if (top.getItem(i) != null) print(n + "slot " + i + " " + item(top.getItem(i)));
    }

    private String describe(Entity e) {
        String s = "#" + e.getEntityId() + " " + e.getClass().getSimpleName() + (e instanceof Player || e.getCustomName() != null ? " " + e.getName() : "")
                + " at " + where(e.getLocation());
        if (e instanceof BlockDisplay d) s += " block " + d.getBlock().getMaterial();
        if (e instanceof ItemDisplay d) s += " item " + d.getItemStack().getType();
        if (e instanceof Item i) s += " item " + item(i.getItemStack());
        if (e instanceof Display d) s += " scale " + d.getTransformation().getScale().x;
        return s;
    }

    private void recipes() {
        List<Recipe> list = new ArrayList<>();
        for (Iterator<Recipe> it = Bukkit.recipeIterator(); it.hasNext(); ) list.add(it.next());
        print("recipes: " + list.size());
        for (Recipe r : list) {
            String s = "recipes: " + ((Keyed) r).getKey() + " -> " + r.getResult().getType() + " x" + r.getResult().getAmount();
            if (r instanceof ShapedRecipe sr) {
                s += " shaped " + Arrays.stream(sr.getShape()).map(row -> "[" + row + "]").collect(Collectors.joining(""));
                for (Map.Entry<Character, ?> e : sr.getChoiceMap().entrySet()) s += " " + e.getKey() + "=" + e.getValue();
            } else if (r instanceof ShapelessRecipe sr) {
                s += " shapeless " + sr.getChoiceList();
            }
            print(s);
        }
    }

    /** Asks every PowerTrimsAPI question through PowerTrimsAPI.getInstance(), as another plug-in would. */
    private void api(String[] w) throws Exception {
        if (w.length < 2 || w.length > 3) throw new Fail("usage: api NAME [TRIM]");
        Player p = player(w[1]);
        Class<?> apiClass = Class.forName("divi.powerTrims.api.PowerTrimsAPI", true, plugin.getClass().getClassLoader());
        Object api = apiClass.getMethod("getInstance").invoke(null);
        if (api == null) throw new Fail("PowerTrimsAPI.getInstance() is null");
        TrimPattern trim = null;
        if (w.length == 3) {
            trim = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(w[2].toLowerCase(Locale.ROOT)));
            if (trim == null) throw new Fail("unknown trim: " + w[2]);
        } else if (apiClass.getMethod("getEquippedTrim", Player.class).invoke(api, p) != null) {
            Object info = apiClass.getMethod("getEquippedTrim", Player.class).invoke(api, p);
            trim = (TrimPattern) info.getClass().getMethod("pattern").invoke(info);
        }
        List<Method> methods = new ArrayList<>(Arrays.asList(apiClass.getMethods()));
        methods.removeIf(m -> Modifier.isStatic(m.getModifiers()));
        methods.sort(Comparator.comparing(Method::getName));
        for (Method m : methods) {
            Class<?>[] types = m.getParameterTypes();
            if (Arrays.asList(types).contains(TrimPattern.class) && trim == null) continue;
            List<Object[]> calls = new ArrayList<>();
            if (Arrays.equals(types, new Class<?>[] { UUID.class, UUID.class })) {
                for (Player o : server.getOnlinePlayers()) if (o != p) calls.add(new Object[] { p.getUniqueId(), o.getUniqueId() });
            } else if (Arrays.asList(types).contains(int.class)) {
                for (int n = 1; n <= 4; n++) calls.add(args(types, p, trim, n));
            } else {
                calls.add(args(types, p, trim, 0));
            }
            for (Object[] a : calls) {
                Object value;
                try {
                    value = m.invoke(api, a);
                } catch (InvocationTargetException ex) {
                    server.error("api: " + m.getName(), ex.getCause());
                    continue;
                }
                print("api: " + m.getName() + "(" + Arrays.stream(a).map(this::fmtValue).collect(Collectors.joining(", ")) + ") = " + fmtValue(value));
            }
        }
    }

    private static Object[] args(Class<?>[] types, Player p, TrimPattern trim, int n) {
        Object[] a = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            a[i] = types[i] == Player.class ? p : types[i] == TrimPattern.class ? trim : types[i] == int.class ? n
                    : types[i] == UUID.class ? p.getUniqueId() : null;
        }
        return a;
    }

    private void ritual(String[] w) throws Exception {
        need(w, 5, "ritual X Y Z SECONDS");
        Location at = location(w, 1);
        int seconds = integer(w[4]);
        if (seconds < 0) throw new Fail("bad number: " + w[4]);
        ItemStack[] trims = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            trims[i] = new ItemStack(DIAMOND[i]);
            ArmorMeta meta = (ArmorMeta) trims[i].getItemMeta();
            meta.setTrim(new ArmorTrim(TrimMaterial.QUARTZ, TrimPattern.SILENCE));
            trims[i].setItemMeta(meta);
        }
        List<ItemStack> items = new ArrayList<>();
        for (Material m : List.of(Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE, Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE,
                Material.EYE_ARMOR_TRIM_SMITHING_TEMPLATE, Material.SCULK, Material.AMETHYST_SHARD)) items.add(new ItemStack(m));
        Class<?> c = Class.forName("divi.powerTrims.ritual.RitualEffect", true, plugin.getClass().getClassLoader());
        Constructor<?> ctor = c.getConstructors()[0];
        Object ritual = ctor.newInstance(plugin, at, trims, items);
        c.getMethod("spawn").invoke(ritual);
        Method countdown = c.getMethod("updateCountdown", int.class), cleanup = c.getMethod("cleanup");
        countdown.invoke(ritual, seconds);
        print("ritual: started at " + where(at) + " for " + seconds + "s");
        int[] left = { seconds };
        Bukkit.getScheduler().runTaskTimer(host, new org.bukkit.scheduler.BukkitRunnable() {
            @Override public void run() {
                try {
                    if (--left[0] > 0) {
                        countdown.invoke(ritual, left[0]);
                        return;
                    }
                    cancel();
                    cleanup.invoke(ritual);
                    print("ritual: ended at " + where(at));
                } catch (ReflectiveOperationException e) {
                    cancel();
                    server.error("ritual", e);
                }
            }
        }, 20L, 20L);
    }

    // ---- the example listener: prints the plug-in's API events, cancels what `cancel` asked for

    private void listenToEvents(File pluginFile) throws IOException {
        ClassLoader loader = plugin.getClass().getClassLoader();
        List<Class<? extends Event>> apiEvents = new ArrayList<>();
        for (String name : classesIn(pluginFile, API_EVENTS)) {
            try {
                Class<?> c = Class.forName(name, true, loader);
                if (Event.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) apiEvents.add(c.asSubclass(Event.class));
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        List<Class<? extends Event>> cancellable = new ArrayList<>(CANCELLABLE);
        for (Class<? extends Event> c : apiEvents) if (Cancellable.class.isAssignableFrom(c)) cancellable.add(c);
        try {
            cancellable.add(Class.forName("divi.powerTrims.shaded.armorequipevent.ArmorEquipEvent", true, loader).asSubclass(Event.class));
        } catch (ClassNotFoundException | LinkageError ignored) {
        }
        var pm = server.getPluginManager();
        for (Class<? extends Event> c : cancellable) {
            for (Class<?> k = c; k != null && k != Event.class; k = k.getSuperclass()) cancellableNames.add(k.getSimpleName());
            pm.registerEvent(c, host, EventPriority.NORMAL, (l, e) -> {
                for (Class<?> k = e.getClass(); k != null && k != Event.class; k = k.getSuperclass()) {
                    if (cancelNext.remove(k.getSimpleName())) {
                        ((Cancellable) e).setCancelled(true);
                        return;
                    }
                }
            }, host, false);
        }
        for (Class<? extends Event> c : apiEvents) pm.registerEvent(c, host, EventPriority.MONITOR, (l, e) -> printEvent(e), host, false);
    }

    /** The top-level class names of a package inside a jar or classes directory. */
    private static List<String> classesIn(File file, String pkg) throws IOException {
        String path = pkg.replace('.', '/');
        List<String> names = new ArrayList<>();
        if (file.isDirectory()) {
            File[] files = new File(file, path).listFiles();
            if (files != null) for (File f : files) names.add(f.getName());
        } else {
            try (JarFile jar = new JarFile(file)) {
                jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0)
                        .forEach(n -> names.add(n.substring(path.length() + 1)));
            }
        }
        return names.stream().filter(n -> n.endsWith(".class") && !n.contains("$")).sorted()
                .map(n -> pkg + "." + n.substring(0, n.length() - 6)).collect(Collectors.toList());
    }

    private void printEvent(Event e) {
        StringBuilder sb = new StringBuilder("event: " + e.getEventName());
        Set<String> seen = new HashSet<>();
        List<Method> getters = new ArrayList<>(Arrays.asList(e.getClass().getMethods()));
        getters.sort(Comparator.comparing(Method::getName));
        for (Method m : getters) {
            String name = m.getName();
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                    || m.getDeclaringClass() == Event.class || name.equals("getHandlers")) continue;
            String field = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
            if (field == null || field.isEmpty() || !seen.add(field)) continue;
            try {
                sb.append(' ').append(Character.toLowerCase(field.charAt(0))).append(field.substring(1)).append('=').append(fmtValue(m.invoke(e)));
            } catch (ReflectiveOperationException ignored) {
            }
        }
        print(sb.toString());
    }

    // ---- helpers

    private World world() { return server.getWorlds().get(0); }

    private static void need(String[] w, int n, String usage) {
        if (w.length != n) throw new Fail("usage: " + usage);
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new Fail("no player named " + name);
        return p;
    }

    /** A player, or a living mob made by `mob`. */
    private Entity entity(String name) {
        Player p = server.getPlayerExact(name);
        if (p != null) return p;
        LivingEntity mob = mobs.get(name.toLowerCase(Locale.ROOT));
        if (mob == null || !mob.isValid()) throw new Fail("no player or mob named " + name);
        return mob;
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail("bad number: " + s);
        }
    }

    private static double number(String s) {
        try {
            double d = Double.parseDouble(s);
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new Fail("bad number: " + s);
        }
    }

    private Location location(String[] w, int from) {
        return new Location(world(), number(w[from]), number(w[from + 1]), number(w[from + 2]));
    }

    private static boolean onOff(String s) {
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "on", "true" -> true;
            case "off", "false" -> false;
            default -> throw new Fail("on or off, not " + s);
        };
    }

    private static Material material(String s) {
        Material m = Material.matchMaterial(s);
        if (m == null) throw new Fail("unknown material: " + s);
        return m;
    }

    private static ClickType clickType(String s) {
        ClickType t = enumOf(ClickType.class, s);
        if (!List.of(ClickType.LEFT, ClickType.RIGHT, ClickType.SHIFT_LEFT, ClickType.SHIFT_RIGHT, ClickType.MIDDLE, ClickType.DROP).contains(t))
            throw new Fail("click type LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE|DROP, not " + s);
        return t;
    }

    private static <E extends Enum<E>> E enumOf(Class<E> type, String s) {
        try {
            return Enum.valueOf(type, s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new Fail("unknown " + type.getSimpleName() + ": " + s);
        }
    }

    private static int rawSlot(Player p, String s) {
        int raw = integer(s);
        if (raw < 0 || raw >= p.getOpenInventory().countSlots())
            throw new Fail("slot " + raw + " is not in the open view (0-" + (p.getOpenInventory().countSlots() - 1) + ")");
        return raw;
    }

    private static String where(Location l) { return fmt(l.getX()) + " " + fmt(l.getY()) + " " + fmt(l.getZ()); }

    private static String fmt(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    private static String trimOf(ItemStack item) {
        if (item != null && item.getItemMeta() instanceof ArmorMeta m && m.getTrim() != null) return m.getTrim().getPattern().getKey().getKey();
        return item == null ? "none" : "untrimmed";
    }

    /** "TYPE xN "name" trim=.. keys=[..]" */
    private static String item(ItemStack item) {
        if (item == null || item.getType().isAir()) return "empty";
        String s = item.getType() + " x" + item.getAmount();
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) s += " \"" + meta.getDisplayName() + "\"";
        if (meta instanceof ArmorMeta a && a.getTrim() != null) s += " trim=" + a.getTrim().getPattern().getKey().getKey();
        if (!meta.getPersistentDataContainer().isEmpty())
            s += " keys=" + meta.getPersistentDataContainer().getKeys().stream().map(Object::toString).sorted().collect(Collectors.toList());
        return s;
    }

    private String fmtValue(Object v) {
        if (v == null) return "null";
        if (v instanceof Entity e) return e.getName();
        if (v instanceof UUID id) {
            Player p = server.getPlayer(id);
            return p != null ? p.getName() : id.toString();
        }
        if (v instanceof Keyed k) return k.getKey().getNamespace().equals(NamespacedKey.MINECRAFT) ? k.getKey().getKey() : k.getKey().toString();
        if (v instanceof Double d) return fmt(d);
        if (v instanceof Collection<?> c) return c.stream().map(this::fmtValue).collect(Collectors.joining(", ", "[", "]"));
        if (v instanceof ItemStack i) return item(i);
        if (v instanceof PotionEffect pe) return pe.getType().getName() + " " + (pe.getAmplifier() + 1);
        if (v.getClass().isRecord()) {
            List<String> parts = new ArrayList<>();
            for (RecordComponent rc : v.getClass().getRecordComponents()) {
                try {
                    Method acc = rc.getAccessor();
                    acc.setAccessible(true);
                    parts.add(rc.getName() + "=" + fmtValue(acc.invoke(v)));
                } catch (ReflectiveOperationException e) {
                    parts.add(rc.getName() + "=?");
                }
            }
            return v.getClass().getSimpleName() + "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(v);
    }
}
