// Stand-in of Bukkit's ClickType for the ExperienceTome build; not the real API.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    SHIFT_LEFT;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT;
    }
}
