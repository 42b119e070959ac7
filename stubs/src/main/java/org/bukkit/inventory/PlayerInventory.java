// Stand-in of Bukkit's PlayerInventory for the ExperienceTome build; not the real API: 36 storage
// slots, the main hand being the selected slot 0, and the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private ItemStack offHand;

    public PlayerInventory() {
        super(InventoryType.PLAYER, 36);
    }

    // The stack in the hand itself, so changes made to it stay there; air for an empty hand.
    public ItemStack getItemInMainHand() {
        return contents[0] == null ? new ItemStack(Material.AIR, 0) : contents[0];
    }

    public void setItemInMainHand(ItemStack item) {
        contents[0] = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR, 0) : offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}
