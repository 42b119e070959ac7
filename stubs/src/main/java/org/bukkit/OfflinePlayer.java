// Stand-in of Bukkit's OfflinePlayer for the ExperienceTome build; not the real API.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    Player getPlayer();
}
