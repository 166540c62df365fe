// Stand-in of the Paper API: a recipe laid out in rows of ingredient letters.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public final class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private List<String> shape = List.of();
    private final Map<Character, Material> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }

    /**
     * Unchecked here; Paper throws for shapes past 3x3 and letters not in the shape.
     */
    public ShapedRecipe shape(String... rows) { this.shape = List.of(rows); return this; }
    public ShapedRecipe setIngredient(char letter, Material material) { ingredients.put(letter, material); return this; }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
}
