/*
 * Builds crafting recipes that yield armor trim smithing templates, one per name in TRIM_NAMES,
 * from settings under "<name>.custom_dupe." in the config. registerRecipes first removes every
 * recipe recorded by its previous call and then rebuilds the set, so repeated calls replace rather
 * than pile up recipes. Each enabled trim becomes a shaped or shapeless recipe as the config says.
 * A failure for one trim is logged and skipped, and the rest still register.
 */
package divi.powerTrims.core;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.config.TrimConfig;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public class DupeRecipeRegistrar {

    private final PowerTrimss plugin;
    private final TrimConfig config;
    /**
     * Holds only the keys added by the latest registerRecipes call, and the next call relies on it
     * to know what to remove.
     */
    public final List<NamespacedKey> registeredKeys = new ArrayList<>();

    /**
     * Each name is the config prefix, the recipe key prefix, and the template material source,
     * e.g. "sentry" becomes SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE.
     */
    private static final String[] TRIM_NAMES = {
            "sentry", "silence", "vex", "ward", "wild", "coast", "dune", "eye",
            "host", "raiser", "shaper", "rib", "snout", "spire", "tide",
            "wayfinder", "flow", "bolt"
    };

    public DupeRecipeRegistrar(PowerTrimss plugin, TrimConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    public final void registerRecipes() {
        // 기존 커스텀 복제 레시피만 해제 (기본 복제 레시피는 건드리지 않음)
        for (NamespacedKey key : registeredKeys) {
            // Only keys this class added are removed, so recipes from other sources stay
            // registered.
            Bukkit.removeRecipe(key);
        }
        // 루프 전에 목록을 비워야 새로 등록한 레시피 키만 남습니다.
        registeredKeys.clear();

        for (String name : TRIM_NAMES) {
            // 예: sentry.custom_dupe.enabled
            String path = name + ".custom_dupe.";

            // enabled가 true일 때만 커스텀 레시피 등록
            if (config.getBoolean(path + "enabled")) {
                try {
                    boolean shaped = config.getBoolean(path + "shaped");
                    int amount = config.getInt(path + "yield_amount");

                    Material trimMaterial = trimMaterialFor(name);
                    if (trimMaterial == null) throw new IllegalArgumentException("Unknown trim material for " + name);

                    // A yield of zero or below falls back to 2, so yield_amount 0 gives a stack of
                    // 2 templates.
                    ItemStack result = new ItemStack(trimMaterial, amount > 0 ? amount : 2);
                    // The key depends only on the trim name, so the same key is rebuilt on every
                    // call and matches the one removed at the start.
                    NamespacedKey key = new NamespacedKey(plugin, name + "_custom_dupe");

                    // 재료 설정 읽기 (예: A=DIAMOND,IRON_INGOT;B=GOLD_INGOT:2)
                    String ingredients = config.getString(path + "ingredients");
                    if (ingredients == null || ingredients.isEmpty()) throw new IllegalArgumentException("Ingredients string is empty");

                    // Each ";"-separated part is one "symbol=materials" entry, and parts without
                    // exactly one "=" are ignored below.
                    String[] parts = ingredients.split(";");

                    if (shaped) {
                        // 모양이 있는 레시피
                        ShapedRecipe recipe = new ShapedRecipe(key, result);
                        String shape = config.getString(path + "shape");
                        if (shape == null || shape.isEmpty()) throw new IllegalArgumentException("Shape string is empty");

                        // Comma-separated rows, so "ABA,BCB,ABA" gives a three-row grid.
                        recipe.shape(shape.split(","));

                        for (String ing : parts) {
                            String[] split = ing.split("=");
                            if (split.length == 2) {
                                // Only the first character of the left side is used, so
                                // "AB=DIAMOND" binds 'A'.
                                char symbol = split[0].trim().charAt(0);
                                String[] matStrs = split[1].split(",");
                                List<Material> choices = new ArrayList<>();
                                for (String m : matStrs) {
                                    // Names that match no material are dropped, and if none match,
                                    // the symbol gets no ingredient.
                                    Material mat = Material.matchMaterial(m.trim());
                                    if (mat != null) choices.add(mat);
                                }
                                if (!choices.isEmpty()) {
                                    recipe.setIngredient(symbol, new RecipeChoice.MaterialChoice(choices));
                                }
                            }
                        }
                        // The key is recorded only after addRecipe returns, so a recipe that
                        // throws here is not removed on the next call.
                        Bukkit.addRecipe(recipe);
                        registeredKeys.add(key);
                        plugin.getLogger().info("Registered shaped custom dupe recipe for " + name);

                    } else {
                        // 모양이 없는 레시피 (shapeless)
                        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

                        for (String ing : parts) {
                            String[] split = ing.split("=");
                            if (split.length == 2) {
                                // The text after ":" is a repeat count, so "B=GOLD_INGOT:2" adds
                                // the gold slot twice, and a non-numeric count aborts the whole
                                // trim through the catch.
                                String[] matAndCount = split[1].split(":");
                                // Comma-separated names become alternatives, and any one of them
                                // fills the slot.
                                String[] matStrs = matAndCount[0].split(",");
                                int count = 1;
                                if (matAndCount.length > 1) {
                                    count = Integer.parseInt(matAndCount[1].trim());
                                }

                                List<Material> choices = new ArrayList<>();
                                for (String m : matStrs) {
                                    Material mat = Material.matchMaterial(m.trim());
                                    if (mat != null) choices.add(mat);
                                }

                                if (!choices.isEmpty()) {
                                    RecipeChoice.MaterialChoice choice = new RecipeChoice.MaterialChoice(choices);
                                    for (int i = 0; i < count; i++) {
                                        recipe.addIngredient(choice);
                                    }
                                }
                            }
                        }
                        Bukkit.addRecipe(recipe);
                        registeredKeys.add(key);
                        plugin.getLogger().info("Registered shapeless custom dupe recipe for " + name);
                    }

                } catch (Exception e) {
                    // Only this trim is skipped, and the loop continues with the next name.
                    plugin.getLogger().warning("Failed to register custom dupe recipe for " + name + ": " + e.getMessage());
                }
            }
        }
    }

    private static Material trimMaterialFor(String name) {
        try {
            // valueOf needs the exact constant name, and a trim the server's Material enum lacks
            // yields null, which registerRecipes turns into a logged failure.
            return Material.valueOf(name.toUpperCase() + "_ARMOR_TRIM_SMITHING_TEMPLATE");
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
