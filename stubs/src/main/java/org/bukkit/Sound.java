// Stand-in of Bukkit's Sound for the ExperienceTome build; not the real API: the sounds used.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP,
    ENTITY_EXPERIENCE_ORB_PICKUP
}
