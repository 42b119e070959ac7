// Stand-in of Bukkit's ShapedRecipe for the ExperienceTome build; not the real API.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] rows = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /**
     * Unlike Bukkit, shapes outside one to three rows and columns aren't rejected.
     */
    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        return this;
    }

    /**
     * Bukkit rejects keys not in the shape; these are kept.
     */
    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    // The stand-in has no recipe book to group recipes in.
    public void setGroup(String group) {
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    @Override
    public List<Material> getMatrix() {
        List<Material> matrix = new ArrayList<>();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                matrix.add(ingredients.get(c));
            }
        }
        return matrix;
    }
}
