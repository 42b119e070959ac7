// Stand-in of Bukkit's InventoryClickEvent for the ExperienceTome build; not the real API.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final Inventory inventory;
    private final Inventory clickedInventory;
    private final InventoryType.SlotType slotType;
    private final int slot;
    private final ClickType click;
    /**
     * The cancelled flag and the result are kept apart here, while in Bukkit isCancelled means
     * getResult() == DENY and setCancelled sets the result to DENY or ALLOW.
     */
    private boolean cancelled;
    private Result result = Result.DEFAULT;

    // inventory is the open (top) one; clickedInventory is null for a click outside the window.
    public InventoryClickEvent(Player whoClicked, Inventory inventory, Inventory clickedInventory,
                               InventoryType.SlotType slotType, int slot, ClickType click) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.clickedInventory = clickedInventory;
        this.slotType = slotType;
        this.slot = slot;
        this.click = click;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public ClickType getClick() {
        return click;
    }

    public ItemStack getCurrentItem() {
        return clickedInventory == null ? null : clickedInventory.getItem(slot);
    }

    public void setCurrentItem(ItemStack item) {
        clickedInventory.setItem(slot, item);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
