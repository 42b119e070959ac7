// Stand-in of Bukkit's ItemFlag for the ExperienceTome build; not the real API.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS,
    HIDE_ATTRIBUTES,
    HIDE_UNBREAKABLE,
    HIDE_DESTROYS,
    HIDE_POTION_EFFECTS
}
