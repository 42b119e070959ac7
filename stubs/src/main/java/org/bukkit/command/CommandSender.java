// Stand-in of Bukkit's CommandSender for the ExperienceTome build; not the real API.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
