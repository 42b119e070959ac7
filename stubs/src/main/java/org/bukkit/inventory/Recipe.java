// Stand-in of Bukkit's Recipe for the ExperienceTome build; not the real API.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public interface Recipe {
    NamespacedKey getKey();

    ItemStack getResult();

    // The stand-in's crafting grid: the material in each of the nine slots, null for none.
    List<Material> getMatrix();
}
