// Stand-in of Bukkit's Player for the ExperienceTome build; not the real API: one plain class holding
// the player's state, and recording what the plug-in sends to it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final Spigot spigot = new Spigot();
    private final boolean op;
    private boolean sneaking;
    private int level;
    private float exp;
    private int totalExperience;

    public Player(Server server, String name, UUID uuid, boolean op) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    // A node set on the player wins, then the default plugin.yml declares, else op.
    @Override
    public boolean hasPermission(String name) {
        String node = name.toLowerCase(Locale.ROOT);
        if (permissions.containsKey(node)) {
            return permissions.get(node);
        }
        String declared = server.getPermissionDefault(node);
        if ("true".equals(declared) || "false".equals(declared)) {
            return Boolean.parseBoolean(declared);
        }
        return "not op".equals(declared) != op;
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(Locale.ROOT), value);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // Progress towards the next level, from 0 to 1.
    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    // Points that the current level costs.
    public int getExpToLevel() {
        if (level >= 30) {
            return 112 + 9 * (level - 30);
        }
        return level >= 15 ? 37 + 5 * (level - 15) : 7 + 2 * level;
    }

    public void giveExp(int amount) {
        totalExperience += amount;
        float points = exp * getExpToLevel() + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = points / getExpToLevel();
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    public Location getLocation() {
        // This gives a new empty location on each call, unlike Bukkit, which returns the player's
        // current position.
        return new Location();
    }

    @Override
    public void sendMessage(String message) {
        receive("chat: " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade times are ignored and nothing is shown, unlike Bukkit, which sends the title to
        // the client with that timing.
        receive("title: " + title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored here, while Bukkit plays the sound at that place,
        // volume and pitch.
        receive("sound: " + sound);
    }

    public void closeInventory() {
        // This only records the call, while Bukkit closes the open inventory view.
        receive("inventory closed");
    }

    // A stand-in player has no client to resync.
    public void updateInventory() {
    }

    public Spigot spigot() {
        return spigot;
    }

    // What the player was sent, one line each with its channel, colour codes stripped.
    public List<String> getReceived() {
        return received;
    }

    private void receive(String line) {
        received.add(ChatColor.stripColor(line));
        server.print("[" + name + "] " + ChatColor.stripColor(line));
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String channel = type == ChatMessageType.ACTION_BAR ? "action bar: " : "chat: ";
            receive(channel + BaseComponent.toPlainText(components));
        }
    }
}
