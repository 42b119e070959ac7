// Stand-in of Bukkit's CraftItemEvent for the ExperienceTome build; not the real API: a click on the
// result slot 0 of a crafting inventory whose matrix is slots 1 to 9.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, Player whoClicked, Inventory crafting, ClickType click) {
        super(whoClicked, crafting, crafting, InventoryType.SlotType.RESULT, 0, click);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
