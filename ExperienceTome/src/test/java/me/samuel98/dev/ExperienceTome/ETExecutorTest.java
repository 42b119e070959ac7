/*
 * Drives the etome command, also reached as experiencetome, through the server's dispatchCommand
 * and tabComplete, then checks what each sender received. Every test gets the plugin and players
 * that PluginTestBase enables fresh: Steve is op, and Alex is not but still reaches help. Player
 * messages are recorded with a kind prefix such as "chat: ", "title: " or "action bar: ", console
 * lines with none, and colour codes are already gone from both. The tests cover usage text, help,
 * info, each spawn path with its refusals, the nbt readout and tab completion.
 */
package me.samuel98.dev.ExperienceTome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;

import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ETExecutorTest extends PluginTestBase {
    /**
     * Messages arrive without colour codes, so the prefix that sendFormattedMessage builds reads
     * as plain text here.
     */
    private static final String PREFIX = "[ExperienceTome] ";
    /**
     * The single denial reply that every permission refusal in these tests expects, as a player
     * chat line.
     */
    private static final String DENIED = "chat: " + PREFIX + "You have insufficient permissions to perform that.";

    /**
     * Adds single books until firstEmpty returns -1, which means no slot is empty, so later gives
     * find no room.
     */
    private void fill(Player player) {
        while (player.getInventory().firstEmpty() != -1) {
            player.getInventory().addItem(new ItemStack(Material.BOOK, 1));
        }
    }

    @Test
    void usageListsTheSubCommands() {
        ConsoleCommandSender console = server.getConsoleSender();
        // Bare etome and an unknown sub-command each get a two-line reply, the reason and then the
        // comma-joined sub-command list, so four lines in order.
        server.dispatchCommand(console, "etome");
        server.dispatchCommand(console, "etome foo");
        assertEquals(Arrays.asList(PREFIX + "You must provide the sub-command to execute.", PREFIX + "Sub-Commands: help, info, spawn, nbt",
                PREFIX + "The sub-command you provided was incorrect.", PREFIX + "Sub-Commands: help, info, spawn, nbt"), console.getReceived());
    }

    @Test
    void helpShowsThePageUnlessDenied() {
        // Sub-command matching ignores case, and the full command name works like the alias.
        server.dispatchCommand(alex, "experiencetome HELP");
        // The help page is ten lines; index 1 is the heading and index 8 the nbt entry.
        assertEquals(10, alex.getReceived().size());
        assertEquals("chat: -- ExperienceTome Help", alex.getReceived().get(1));
        assertEquals("chat: -- ● /etome nbt - Lookup the actual NBT Tag values of a Tome.", alex.getReceived().get(8));

        // Alex reaches help without op, so only switching the node off brings out the denial.
        alex.setPermission("experiencetome.help", false);
        server.dispatchCommand(alex, "etome help");
        assertEquals(DENIED, last(alex));
    }

    @Test
    void infoIsATitleForPlayersAndLinesForTheConsole() {
        // A player gets info as one title entry rather than chat lines.
        server.dispatchCommand(alex, "etome info");
        assertEquals("title: ExperienceTome v2.0.0 / by Samuel98 | Help | /etome help", last(alex));

        server.dispatchCommand(server.getConsoleSender(), "etome info");
        List<String> lines = server.getConsoleSender().getReceived();
        assertEquals("-- ● Version: 2.0.0", lines.get(3));
        assertEquals("-- ● Description: A tome that stores your experienc...", lines.get(6));
    }

    @Test
    void spawnGivesTheTierTome() {
        // Without a tier argument the tome lands in the first slot and the reply goes to chat.
        server.dispatchCommand(steve, "etome spawn");
        assertEquals("chat: " + PREFIX + "You're new tome is in your inventory.", last(steve));
        assertTrue(plugin.isTome(steve.getInventory().getItem(0)));

        server.dispatchCommand(steve, "etome spawn tier3");
        ItemStack tome = steve.getInventory().getItem(1);
        assertEquals(3, tome.getEnchantments().get(plugin.getHoldingEnchantment()));
        assertEquals("Experience: 0 / 25,000 (0.0%) - 0 Levels", lore(tome).get(4));
        assertEquals("Holding III", lore(tome).get(5));
        assertEquals("action bar: Your new TIER3 tome is in your inventory.", last(steve));
    }

    @Test
    void spawnRefusals() {
        // An unknown tier is answered with the five valid ones, tier0 to tier4.
        server.dispatchCommand(steve, "etome spawn tier9");
        assertEquals("chat: " + PREFIX + "Valid tiers: tier0, tier1, tier2, tier3, tier4", last(steve));

        // Each tier has its own node, so Steve, though op, is refused once that node is switched
        // off.
        steve.setPermission("experiencetome.spawn.tier2", false);
        server.dispatchCommand(steve, "etome spawn tier2");
        assertEquals(DENIED, last(steve));

        // Alex has no spawn permission at all.
        server.dispatchCommand(alex, "etome spawn");
        assertEquals(DENIED, last(alex));

        // The console is refused before any tier is read, since a tome needs an inventory; this is
        // its first received line.
        server.dispatchCommand(server.getConsoleSender(), "etome spawn");
        assertEquals(PREFIX + "This command can only be run by players, which is due to the necessity of inventories.",
                server.getConsoleSender().getReceived().get(0));

        // With every slot full nothing is replaced: slot 0 still holds a book after the refusal.
        fill(steve);
        server.dispatchCommand(steve, "etome spawn tier0");
        assertEquals("chat: " + PREFIX + "You're inventory is full. Can't spawn tome.", last(steve));
        assertEquals(Material.BOOK, steve.getInventory().getItem(0).getType());
    }

    @Test
    void spawnForAnotherPlayer() {
        // The target is typed in lower case and still finds Alex, so the match ignores case; the
        // target hears on the action bar and the giver in chat.
        server.dispatchCommand(steve, "etome spawn tier2 alex");
        ItemStack tome = alex.getInventory().getItem(0);
        assertEquals(2, tome.getEnchantments().get(plugin.getHoldingEnchantment()));
        assertEquals("Holding II", lore(tome).get(5));
        assertEquals("action bar: Steve has given you a TIER2 Tome of Experience.", last(alex));
        assertEquals("chat: " + PREFIX + "Given Alex a TIER2 Tome of Experience.", last(steve));
    }

    @Test
    void spawnForAnotherPlayerRefusals() {
        // Nobody is a name with no account, while the next name has an account but is not online,
        // so the two refusals differ.
        server.dispatchCommand(steve, "etome spawn tier1 Nobody");
        assertEquals("chat: " + PREFIX + "The player Nobody does not exist - please try again.", last(steve));

        server.dispatchCommand(steve, "etome spawn tier1 Notch");
        assertEquals("chat: " + PREFIX + "The player Notch is offline - please try again.", last(steve));

        // A full target inventory is refused with its own "Their inventory" wording.
        fill(alex);
        server.dispatchCommand(steve, "etome spawn tier1 Alex");
        assertEquals("chat: " + PREFIX + "Their inventory is full. Can't spawn them tome.", last(steve));

        // Giving to others needs a node of its own besides the tier node.
        steve.setPermission("experiencetome.spawn.others", false);
        server.dispatchCommand(steve, "etome spawn tier1 Alex");
        assertEquals(DENIED, last(steve));
    }

    @Test
    void nbtShowsTheHeldTomesData() {
        ItemStack tome = tome(1, 1500);
        steve.getInventory().setItemInMainHand(tome);
        server.dispatchCommand(steve, "etome nbt");
        // The readout is two lines with no prefix: the stored identifier, then points over
        // capacity.
        assertEquals(Arrays.asList("chat: Identifier: " + uuidOf(tome), "chat: Experience: 1,500 / 15,000"), steve.getReceived());

        // A plain book fails the first check, on the item type.
        steve.getInventory().setItemInMainHand(new ItemStack(Material.BOOK, 1));
        server.dispatchCommand(steve, "etome nbt");
        assertEquals("chat: " + PREFIX + "That command only works to identify the NBT on tomes.", last(steve));

        // A written book that is not a tome passes the type check but fails the tome check, with a
        // different reply.
        steve.getInventory().setItemInMainHand(plugin.createItem(Material.WRITTEN_BOOK, 1, "Diary", Arrays.asList("a")));
        server.dispatchCommand(steve, "etome nbt");
        assertEquals("chat: " + PREFIX + "That command only works with tome books.", last(steve));

        server.dispatchCommand(alex, "etome nbt");
        assertEquals(DENIED, last(alex));
    }

    @Test
    void tabCompletesSubCommandsTiersAndOnlineNames() {
        // Completion follows the argument position: sub-commands, then tiers after spawn, then
        // online names in join order, and nothing after help.
        assertEquals(Arrays.asList("help", "info", "spawn", "nbt"), server.tabComplete(steve, "etome "));
        assertEquals(Arrays.asList("tier0", "tier1", "tier2", "tier3", "tier4"), server.tabComplete(steve, "etome spawn "));
        assertEquals(Arrays.asList("Steve", "Alex"), server.tabComplete(steve, "etome spawn tier1 "));
        assertEquals(Arrays.asList(), server.tabComplete(steve, "etome help "));
    }
}
