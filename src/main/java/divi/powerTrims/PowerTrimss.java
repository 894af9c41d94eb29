/*
 * Builds every manager, ability, ultimate listener, menu and command when the plugin is enabled,
 * passing each one the shared objects it needs, and registers them with the server. The creation
 * order follows the constructor arguments: TrimConfig comes first, then the registries and
 * managers that read it, then the abilities and listeners that use those. A repeating task keeps
 * the wild and coast status in each online player's action bar. Armour changes are checked one
 * tick later, and TrimEquipEvent fires when a newly detected valid trim set appears. reloadPlugin
 * loads the config file again and passes it to each holder, and onDisable ends active forms,
 * ability state and registered recipes.
 */
package divi.powerTrims;

import divi.powerTrims.api.PowerTrimsAPI;
import divi.powerTrims.api.PowerTrimsAPIImpl;
import divi.powerTrims.api.TrimSetInfo;
import divi.powerTrims.api.events.TrimEquipEvent;
import divi.powerTrims.config.TrimConfig;
import divi.powerTrims.gui.RecipeViewer;
import divi.powerTrims.gui.TrimConfigMenu;
import divi.powerTrims.abilities.DuneAbility;
import divi.powerTrims.abilities.EyeAbility;
import divi.powerTrims.abilities.TrimAbility;
import divi.powerTrims.ultimates.wild.WildAbilityListener;
import divi.powerTrims.ultimates.wild.WildUltData;
import divi.powerTrims.ultimates.coast.CoastListener;
import divi.powerTrims.ultimates.coast.CoastUltData;
import divi.powerTrims.ultimates.silence.SilenceListener;
import divi.powerTrims.ultimates.silence.SilenceUltData;
import divi.powerTrims.core.AbilityRegistry;
import divi.powerTrims.core.CooldownManager;
import divi.powerTrims.core.DupeRecipeRegistrar;
import divi.powerTrims.core.MixingManager;
import divi.powerTrims.core.OffhandToggles;
import divi.powerTrims.core.PlayerCleanupListener;
import divi.powerTrims.core.TrimRegistry;
import divi.powerTrims.core.TrustManager;
import divi.powerTrims.worldguard.WorldGuardHook;
import divi.powerTrims.actionbar.ActionBarCoordinator;
import divi.powerTrims.shaded.armorequipevent.ArmorEquipEvent;
import divi.powerTrims.commands.PowerTrimsCommand;
import divi.powerTrims.commands.RecipeCommand;
import divi.powerTrims.commands.RecipeEditorCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: creates every part, hands them to each other and registers them with the
 * server.
 */
public final class PowerTrimss extends JavaPlugin implements Listener {

    /**
     * The config wrapper shared by almost every part; reloadPlugin replaces its config object and
     * empties its value caches.
     */
    private TrimConfig configManager;
    /**
     * The key "upgraded" under this plugin's namespace, given to the wild, coast and silence
     * listeners.
     */
    private NamespacedKey upgradeKey;
    private TrustManager trustManager;
    private TrimRegistry trimRegistry;
    private CooldownManager cooldownManager;
    private MixingManager mixingManager;
    /**
     * Every ability passed through addAbility, in the order added; reloadPlugin and onDisable walk
     * this list.
     */
    private final List<TrimAbility> abilities = new ArrayList<>();
    private EyeAbility eyeTrim;
    private WildUltData wildUltData;
    private WildAbilityListener wildUlt;
    private CoastListener coastUlt;
    private SilenceUltData silenceUltData;
    private SilenceListener silenceUlt;
    private DupeRecipeRegistrar recipeRegistrar;
    private PowerTrimsAPI api;
    /**
     * The last valid trim set detected per player, so TrimEquipEvent fires only for a newly
     * detected set.
     */
    private final Map<UUID, TrimSetInfo> equippedSets = new HashMap<>();

    @Override
    public void onLoad() {
        // The flag must be registered before WorldGuard enables, and only when it is there.
        if (getServer().getPluginManager().getPlugin("WorldGuard") != null) {
            WorldGuardHook.registerFlag();
        }
    }

    @Override
    public void onEnable() {
        // Writes the bundled config.yml if none exists yet, so TrimConfig and the constructors
        // after it read a real file.
        saveDefaultConfig();
        configManager = new TrimConfig(this);
        upgradeKey = new NamespacedKey(this, "upgraded");

        trustManager = new TrustManager();
        OffhandToggles offhandToggles = new OffhandToggles();
        // CooldownManager takes the TrimRegistry, so the registry must be built first.
        trimRegistry = new TrimRegistry(configManager);
        cooldownManager = new CooldownManager(trimRegistry);
        // MixingManager reads trim_mixing in its constructor, so configManager must already exist.
        mixingManager = new MixingManager(configManager);
        AbilityRegistry abilityRegistry = new AbilityRegistry();
        // This is set directly on the field rather than passed to the constructor.
        abilityRegistry.mixingManager = mixingManager;

        DuneAbility dune = new DuneAbility(this, cooldownManager, trustManager, configManager, abilityRegistry, offhandToggles);
        // The dune::cast method reference is what AbilityRegistry stores for the DUNE pattern.
        addAbility(dune, abilityRegistry, dune::cast);
        eyeTrim = new EyeAbility(this, cooldownManager, trustManager, configManager, abilityRegistry, offhandToggles);
        addAbility(eyeTrim, abilityRegistry, eyeTrim::cast);

        // The data objects are built before the listeners that receive them.
        wildUltData = new WildUltData(this, configManager);
        wildUlt = new WildAbilityListener(this, upgradeKey, wildUltData, trustManager, configManager);
        coastUlt = new CoastListener(this, configManager, trustManager, upgradeKey);
        silenceUltData = new SilenceUltData(configManager);
        silenceUlt = new SilenceListener(this, silenceUltData, upgradeKey);
        getServer().getPluginManager().registerEvents(wildUlt, this);
        getServer().getPluginManager().registerEvents(coastUlt, this);
        getServer().getPluginManager().registerEvents(silenceUlt, this);
        getServer().getPluginManager().registerEvents(new PlayerCleanupListener(this), this);

        TrimConfigMenu configMenu = new TrimConfigMenu(this);
        getServer().getPluginManager().registerEvents(configMenu, this);
        RecipeViewer recipeViewer = new RecipeViewer(this);
        getServer().getPluginManager().registerEvents(recipeViewer, this);

        // The command receives configMenu and recipeViewer, so both are created above.
        PowerTrimsCommand ptCommand = new PowerTrimsCommand(this, configManager, cooldownManager, trustManager,
                offhandToggles, abilityRegistry, configMenu, recipeViewer);
        RecipeCommand recipeCommand = new RecipeCommand(recipeViewer);
        RecipeEditorCommand editorCommand = new RecipeEditorCommand(configMenu);
        // Each command object serves as both executor and tab completer.
        setCommand("pt", ptCommand, ptCommand);
        setCommand("ptrecipe", recipeCommand, recipeCommand);
        setCommand("ptrecipeeditor", editorCommand, editorCommand);

        recipeRegistrar = new DupeRecipeRegistrar(this, configManager);
        // Registered only after configManager exists, because the registrar is built from it.
        recipeRegistrar.registerRecipes();

        api = new PowerTrimsAPIImpl(this);
        // Published through Bukkit's ServicesManager so other plugins can look it up by the
        // PowerTrimsAPI interface.
        getServer().getServicesManager().register(PowerTrimsAPI.class, api, this, ServicePriority.Normal);

        ActionBarCoordinator actionBar = ActionBarCoordinator.getInstance(this);
        // Runs with no delay and then every 10 ticks, rewriting both slots for each online player
        // from the listeners' current status.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                actionBar.setSlot(player, "powertrims_wild", 1, wildUlt.getStatusText(player), 1000L);
                actionBar.setSlot(player, "powertrims_coast", 1, coastUlt.getStatus(player), 1000L);
            }
        }, 0L, 10L);

        // Registered last, after api is set, because onArmorEquip calls api.getEquippedTrimSet.
        ArmorEquipEvent.registerListener(this);
        getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * load runs before the ability is registered and before onEnable, so its config values are in
     * place when onEnable and the first cast run.
     */
    private void addAbility(TrimAbility ability, AbilityRegistry abilityRegistry, Consumer<Player> cast) {
        ability.load(getConfig());
        abilities.add(ability);
        trimRegistry.register(ability);
        // Links the pattern to the cast callback so AbilityRegistry can trigger the ability.
        abilityRegistry.register(ability.trimPattern(), cast);
        getServer().getPluginManager().registerEvents(ability, this);
        ability.onEnable();
    }

    private void setCommand(String name, CommandExecutor executor, TabCompleter completer) {
        PluginCommand command = getCommand(name);
        command.setExecutor(executor);
        command.setTabCompleter(completer);
    }

    /**
     * The armour change is applied after the event, so the set is read one tick later.
     */
    @EventHandler
    public void onArmorEquip(ArmorEquipEvent event) {
        Player player = event.getPlayer();
        getServer().getScheduler().runTask(this, () -> {
            TrimSetInfo set = api.getEquippedTrimSet(player);
            // Forgetting the set here makes a later re-equip of the same set count as new and fire
            // the event again.
            if (!set.isValid()) {
                equippedSets.remove(player.getUniqueId());
                return;
            }
            // put returns the earlier set, or null on the first valid set; a null previous never
            // equals set, so the first detection always fires.
            TrimSetInfo previous = equippedSets.put(player.getUniqueId(), set);
            // Putting on a piece that leaves an equal set (by TrimSetInfo.equals) fires nothing.
            if (!set.equals(previous)) {
                getServer().getPluginManager().callEvent(new TrimEquipEvent(player, previous, set));
            }
        });
    }

    public void reloadPlugin() {
        reloadConfig();
        // The new FileConfiguration must be assigned before anything below reads settings.config;
        // MixingManager.reload reads it directly.
        configManager.config = getConfig();
        configManager.loadToggles();
        configManager.addDefaults();
        // The caches are cleared so no value from the previous file is returned after the reload.
        configManager.booleanCache.clear();
        configManager.intCache.clear();
        configManager.longCache.clear();
        configManager.doubleCache.clear();
        configManager.stringCache.clear();
        wildUltData.loadSettings(configManager);
        coastUlt.state.loadSettings(configManager);
        silenceUltData.loadSettings(configManager);
        for (TrimAbility ability : abilities) {
            ability.load(getConfig());
        }
        mixingManager.reload();
        // Recipes are registered again from the reloaded settings.
        recipeRegistrar.registerRecipes();
    }

    @Override
    public void onDisable() {
        // Each field is checked for null because onDisable can run after an onEnable that stopped
        // before assigning it.
        if (wildUlt != null) {
            for (Player player : getServer().getOnlinePlayers()) wildUlt.endFormOrCleanup(player);
        }
        if (coastUlt != null) coastUlt.clearForm(null);
        if (silenceUlt != null) silenceUlt.cleanupAll();
        for (TrimAbility ability : abilities) {
            ability.onDisable();
        }
        if (recipeRegistrar != null) {
            // Removes every recipe key the registrar recorded from the server.
            for (NamespacedKey key : recipeRegistrar.registeredKeys) Bukkit.removeRecipe(key);
        }
    }

    public TrimConfig getConfigManager() { return configManager; }
    public TrimRegistry getTrimRegistry() { return trimRegistry; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public MixingManager getMixingManager() { return mixingManager; }
    public TrustManager getTrustManager() { return trustManager; }
    public WildAbilityListener getWildUlt() { return wildUlt; }
    public WildUltData getWildUltData() { return wildUltData; }
    public CoastListener getCoastUlt() { return coastUlt; }
    /**
     * Guards against a coast listener that was never created.
     */
    public CoastUltData getCoastUltData() { return coastUlt == null ? null : coastUlt.state; }
    public SilenceListener getSilenceUlt() { return silenceUlt; }
    public SilenceUltData getSilenceUltData() { return silenceUltData; }
    public EyeAbility getEyeTrim() { return eyeTrim; }
    public NamespacedKey getUpgradeKey() { return upgradeKey; }
}
