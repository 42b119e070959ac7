/*
 * Gives every test class one setup: a fresh server with the plugin loaded and enabled, two
 * players, captured log lines, and helpers that build tomes and read their stored data. WEB starts
 * once for the whole run and is shared, while server, plugin and players are replaced before each
 * test. Tests may call disable and enable themselves to restart the plugin mid-test.
 */
package me.samuel98.dev.ExperienceTome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.WebStandIn;

/**
 * Loads the plugin from its plugin.yml into a new stand-in server for each test, with Steve (op)
 * and Alex online and both web settings pointing at the web stand-in.
 */
abstract class PluginTestBase {
    /**
     * Starts when the class loads; a start failure becomes an IllegalStateException, which stops
     * every test.
     */
    static final WebStandIn WEB = startWeb();

    /**
     * Logger.getLogger returns the same named logger on each call, so the handler is attached and
     * removed around each enable.
     */
    final Logger logger = Logger.getLogger("ExperienceTome");
    final List<String> log = new ArrayList<>();
    /**
     * Keeps only each record's message text.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    Server server;
    ExperienceTome plugin;
    Player steve;
    Player alex;

    private static WebStandIn startWeb() {
        try {
            WebStandIn web = new WebStandIn();
            web.start();
            return web;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeEach
    void enable() throws Exception {
        server = new Server();
        // Steve is added as op and Alex is not; each gets the UUID WEB reports for that name, so
        // name lookups agree with the online players.
        steve = server.addPlayer("Steve", WEB.uuidOf("Steve"), true);
        alex = server.addPlayer("Alex", WEB.uuidOf("Alex"), false);
        // The handler is attached before loading so lines logged during enable, such as the update
        // check, are captured, and parent handlers are switched off so those lines are not printed
        // as well.
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        plugin = (ExperienceTome) server.load(getClass().getClassLoader());
        server.enable();
    }

    @AfterEach
    void disable() {
        server.disable();
        // Removing the handler keeps a disable then enable inside one test from attaching it
        // twice, which would record every line twice.
        logger.removeHandler(handler);
    }

    /**
     * The namespace comes from the current plugin, so keys still match after a restart.
     */
    NamespacedKey key(String name) {
        return new NamespacedKey(plugin, name);
    }

    /**
     * The most recent entry; it throws if the player has received nothing.
     */
    String last(Player player) {
        return player.getReceived().get(player.getReceived().size() - 1);
    }

    // A tome of that Holding tier storing exp points.
    ItemStack tome(int tier, int exp) {
        ItemStack tome = plugin.createTome();
        ItemMeta meta = tome.getItemMeta();
        // Points go straight into exp_stored, bypassing any store logic.
        meta.getPersistentDataContainer().set(key("exp_stored"), PersistentDataType.INTEGER, exp);
        tome.setItemMeta(meta);
        if (tier > 0) {
            tome.addUnsafeEnchantment(plugin.getHoldingEnchantment(), tier);
        }
        // Lore is refreshed after the enchantment so it shows the tier's capacity and Holding
        // line; tier 0 adds no enchantment.
        ExperienceManager.refreshTomeLore(tome);
        return tome;
    }

    // A tome from before stored data, known by its lore alone.
    ItemStack oldTome(String experienceLine) {
        // The experience line sits at lore index 4, where refreshed tomes keep theirs, and no
        // stored data is set.
        return plugin.createItem(Material.WRITTEN_BOOK, 1, "&eTome of Experience",
                Arrays.asList("&aStores experience within its pages.", "2", "3", "4", experienceLine));
    }

    String uuidOf(ItemStack tome) {
        // Gives null for an item that has no identifier.
        return tome.getItemMeta().getPersistentDataContainer().get(key("uuid"), PersistentDataType.STRING);
    }

    List<String> lore(ItemStack item) {
        List<String> lore = new ArrayList<>();
        // Colour codes are stripped so the tests compare plain text.
        item.getItemMeta().getLore().forEach(line -> lore.add(plugin.getLog().strip(line)));
        return lore;
    }
}
