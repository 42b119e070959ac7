package me.samuel98.dev.ExperienceTome.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.samuel98.dev.ExperienceTome.ExperienceTome;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Colours and sends the plugin's messages, checks permissions, formats lists, reads the plugin's
 * description and logs through the plugin's logger.
 */
public class CustomLoggerModified {

    private final ExperienceTome plugin;

    public CustomLoggerModified(ExperienceTome plugin) {
        this.plugin = plugin;
    }

    //Turns & colour codes into colours.
    public String colour(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public List<String> colourList(List<String> list) {
        List<String> coloured = new ArrayList<>(list.size());
        for (String line : list) {
            coloured.add(colour(line));
        }
        return coloured;
    }

    public String strip(String text) {
        return ChatColor.stripColor(text);
    }

    public boolean checkPermission(CommandSender sender, String node) {
        return sender.hasPermission(node);
    }

    //Sends the message behind the plugin's prefix.
    public void sendFormattedMessage(CommandSender sender, String message) {
        sender.sendMessage(colour("&8[&e" + plugin.getName() + "&8] &r" + message));
    }

    public void sendPlainMessage(CommandSender sender, String message) {
        sender.sendMessage(colour(message));
    }

    public String fullLine() {
        return "-----------------------------------------------------";
    }

    //Joins the list with commas, lower case when asked.
    public String formatList(boolean lowerCase, List<String> list) {
        return String.join(", ", lowerCase ? convertList(list) : list);
    }

    //Lower case copies, as typed in tab completion.
    public List<String> convertList(List<String> list) {
        List<String> converted = new ArrayList<>(list.size());
        for (String entry : list) {
            converted.add(entry.toLowerCase(Locale.ROOT));
        }
        return converted;
    }

    //Reads name, version, author, website or description from plugin.yml, key in any case.
    public String getInfo(String key) {
        PluginDescriptionFile description = plugin.getDescription();
        switch (key.toLowerCase(Locale.ROOT)) {
            case "name":
                return description.getName();
            case "version":
                return description.getVersion();
            case "author":
                return String.join(", ", description.getAuthors());
            case "website":
                return description.getWebsite();
            case "description":
                return description.getDescription();
            default:
                return "";
        }
    }

    public void logInfo(String message) {
        plugin.getLogger().info(message);
    }

    public void logWarning(String message) {
        plugin.getLogger().warning(message);
    }

    public void logSevere(String message) {
        plugin.getLogger().severe(message);
    }
}
