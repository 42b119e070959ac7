// Stand-in of Bukkit's Material for the ExperienceTome build; not the real API: the materials used.
package org.bukkit;

public enum Material {
    AIR,
    BOOK,
    WRITTEN_BOOK,
    ENCHANTED_BOOK,
    GLASS_BOTTLE,
    LAPIS_LAZULI,
    EMERALD,
    LAPIS_BLOCK,
    IRON_BLOCK,
    DIAMOND_BLOCK,
    EMERALD_BLOCK
}
