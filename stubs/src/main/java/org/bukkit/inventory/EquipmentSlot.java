// Stand-in of Bukkit's EquipmentSlot for the ExperienceTome build; not the real API: the two hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
