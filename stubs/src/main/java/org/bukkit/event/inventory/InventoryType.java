// Stand-in of Bukkit's InventoryType for the ExperienceTome build; not the real API.
package org.bukkit.event.inventory;

public enum InventoryType {
    PLAYER,
    WORKBENCH,
    ANVIL,
    GRINDSTONE,
    MERCHANT;

    public enum SlotType {
        RESULT,
        CONTAINER
    }
}
