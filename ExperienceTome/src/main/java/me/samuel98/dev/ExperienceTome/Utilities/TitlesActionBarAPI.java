package me.samuel98.dev.ExperienceTome.Utilities;

import org.bukkit.entity.Player;

/**
 * Sends on-screen titles to players.
 */
public class TitlesActionBarAPI {

    //Times are in ticks.
    public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }
}
