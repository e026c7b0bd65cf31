/* Stand-in for the Bukkit API's ShapedRecipe: a keyed shape of symbols and their ingredients. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() { return result; }

    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        return setIngredient(symbol, new RecipeChoice.MaterialChoice(material));
    }

    /**
     * Any symbol is accepted, whereas Bukkit throws for a symbol not in the shape.
     */
    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
        ingredients.put(symbol, choice);
        return this;
    }

    public Map<Character, RecipeChoice> getChoiceMap() { return new HashMap<>(ingredients); }
}
