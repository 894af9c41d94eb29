// Stand-in for the Bukkit API (written from the plug-in's calls): a recipe with a 1-3 x 1-3 shape.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = {};
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3)
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        for (String row : shape) {
            if (row.length() < 1 || row.length() > 3)
                throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + row.length());
            if (row.length() != shape[0].length())
                throw new IllegalArgumentException("Crafting recipes must be rectangular");
        }
        rows = shape.clone();
        // Bukkit keeps the choices already set for symbols that stay in the new shape; this stub
        // forgets every choice.
        ingredients.clear();
        for (String row : rows) for (char c : row.toCharArray()) if (c != ' ') ingredients.put(c, null);
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
        if (!ingredients.containsKey(symbol))
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + symbol);
        ingredients.put(symbol, choice);
        return this;
    }

    public String[] getShape() { return rows.clone(); }
    public Map<Character, RecipeChoice> getChoiceMap() { return new LinkedHashMap<>(ingredients); }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
}
