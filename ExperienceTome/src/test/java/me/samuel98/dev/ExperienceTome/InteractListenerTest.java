package me.samuel98.dev.ExperienceTome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Locale;

import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class InteractListenerTest extends PluginTestBase {

    /**
     * The tome is re-read from the main hand each time, so the checks see what the listener left
     * there.
     */
    private ItemStack held() {
        return steve.getInventory().getItemInMainHand();
    }

    @Test
    void rightClickStoresThePartialLevelThenAWholeLevel() {
        // At level 10 the bar to level 11 is 27 points, so half of it, 13.5, is stored as 14 and
        // the player drops to exactly 160 points.
        steve.getInventory().setItemInMainHand(tome(0, 0));
        steve.setLevel(10);
        steve.setExp(0.5f);

        assertTrue(server.interact(steve, Action.RIGHT_CLICK_AIR, false).isCancelled());
        assertEquals(14, ExperienceManager.getTomeExperience(held()));
        assertEquals(10, steve.getLevel());
        assertEquals(160, steve.getTotalExperience());
        assertEquals("sound: ENTITY_EXPERIENCE_ORB_PICKUP", last(steve));
        // The first store starts a cooldown for the player.
        assertTrue(plugin.getTomeCooldownManager().hasCooldown(steve));

        // With the bar now empty a whole level goes in: 160 minus level 9's 135 is 25, giving 39,
        // which is 3 levels because level 4 needs 40.
        server.interact(steve, Action.RIGHT_CLICK_BLOCK, false);
        assertEquals(14 + 25, ExperienceManager.getTomeExperience(held()));
        assertEquals(9, steve.getLevel());
        assertEquals("Experience: 39 / 10,000 (0.38%) - 3 Levels", lore(held()).get(4));
        // The second store still happens during the cooldown but adds no second sound, so only one
        // entry was received.
        assertEquals(1, steve.getReceived().size());
    }

    @Test
    void storeUnderADecimalCommaLocale() {
        // Grouping follows the default locale, so German rules put a dot between thousands while
        // the percent keeps its decimal point; the locale is restored in finally because the
        // default is JVM-wide.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            steve.getInventory().setItemInMainHand(tome(0, 1243));
            // Level 1 is 7 points: 1,243 plus 7 is 1,250, between level 28's 1,186 and level 29's
            // 1,288, hence 28 Levels.
            steve.setLevel(1);
            server.interact(steve, Action.RIGHT_CLICK_AIR, false);
            assertEquals("Experience: 1.250 / 10.000 (12.5%) - 28 Levels", lore(held()).get(4));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void storeStopsAtCapacityAndWithoutExperience() {
        // Only 10 points fit under the 10,000 cap, so 10 of the 25-point level go in and Steve
        // keeps 150.
        steve.getInventory().setItemInMainHand(tome(0, 9990));
        steve.setLevel(10);
        server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertEquals(10000, ExperienceManager.getTomeExperience(held()));
        assertEquals(160 - 10, ExperienceManager.getExp(steve));

        // A full tome takes nothing more.
        server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertEquals(10000, ExperienceManager.getTomeExperience(held()));
        assertEquals(150, ExperienceManager.getExp(steve));

        // Alex starts with no experience, so nothing is stored and no sound is sent.
        alex.getInventory().setItemInMainHand(tome(0, 0));
        server.interact(alex, Action.RIGHT_CLICK_AIR, false);
        assertEquals(0, ExperienceManager.getTomeExperience(alex.getInventory().getItemInMainHand()));
        assertTrue(alex.getReceived().isEmpty());
    }

    @Test
    void offHandTomeIsWrittenBackToTheOffHand() {
        // Here the tome is used from the off hand; the updated tome is written back there and the
        // main hand stays empty.
        steve.getInventory().setItemInOffHand(tome(0, 0));
        steve.setLevel(1);
        server.interact(steve, Action.RIGHT_CLICK_AIR, true);
        assertEquals(7, ExperienceManager.getTomeExperience(steve.getInventory().getItemInOffHand()));
        assertEquals(0, steve.getLevel());
        assertEquals(Material.AIR, held().getType());
    }

    @Test
    void sneakRightClickWithdrawsUpToOneLevel() {
        // Sneaking reverses direction: level 0 to 1 needs 7 points, so 100 becomes 93, worth 7
        // levels since level 8 needs 112.
        steve.getInventory().setItemInMainHand(tome(0, 100));
        steve.setSneaking(true);
        server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertEquals(1, steve.getLevel());
        assertEquals(93, ExperienceManager.getTomeExperience(held()));
        assertEquals("Experience: 93 / 10,000 (0.92%) - 7 Levels", lore(held()).get(4));
        assertEquals("sound: ENTITY_PLAYER_LEVELUP", last(steve));

        // With part of a level, only what finishes it comes back.
        steve.setExp(0.5f);
        // Level 1's bar is 9 points and half of it is filled, so only 4 points leave the tome
        // instead of a whole level.
        server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertEquals(2, steve.getLevel());
        assertEquals(93 - 4, ExperienceManager.getTomeExperience(held()));
    }

    @Test
    void leftClickOnABlockShowsTotalsOncePerCooldown() {
        // 352 points are exactly level 16, 256 plus 96, shown as 16.0 Levels.
        steve.getInventory().setItemInMainHand(tome(0, 352));
        steve.setLevel(2);
        // Left-clicking air does nothing; only a block shows the totals.
        server.interact(steve, Action.LEFT_CLICK_AIR, false);
        assertTrue(steve.getReceived().isEmpty());

        server.interact(steve, Action.LEFT_CLICK_BLOCK, false);
        // Level 2 is 16 points, and its bar to level 3 is 11 points, all of them still needed.
        assertEquals(Arrays.asList("chat: Tome Experience: 352 / 10,000 (3.52%) - 16.0 Levels.",
                "chat: Player Experience: 16 (Level 2). Need 11/11 to level up."), steve.getReceived());

        // Within the cooldown a second left click sends nothing.
        server.interact(steve, Action.LEFT_CLICK_BLOCK, false);
        assertEquals(2, steve.getReceived().size());
    }

    @Test
    void refusalsAndOtherItems() {
        steve.setLevel(5);
        // Two tomes in one stack are refused until they are split.
        ItemStack stack = new ItemStack(Material.WRITTEN_BOOK, 2);
        stack.setItemMeta(plugin.createTome().getItemMeta());
        steve.getInventory().setItemInMainHand(stack);
        server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertEquals("action bar: Only a single tome can be used at a time. Please unstack them.", last(steve));

        steve.getInventory().setItemInMainHand(tome(0, 0));
        // Without the use node the tome is left untouched.
        steve.setPermission("experiencetome.tome.use", false);
        server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertEquals("action bar: You don't have the ability to use the Tome of Experience.", last(steve));
        assertEquals(0, ExperienceManager.getTomeExperience(held()));

        // A plain book is left to the game: the event is not cancelled, no message is added and
        // the level is unchanged.
        steve.getInventory().setItemInMainHand(new ItemStack(Material.BOOK, 1));
        PlayerInteractEvent event = server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertFalse(event.isCancelled());
        assertEquals(2, steve.getReceived().size());
        assertEquals(5, steve.getLevel());
    }

    @Test
    void oldLoreTomeGetsItsDataOnFirstUseAndByNbt() {
        // On its first use an old lore tome only gains stored data; Steve keeps level 3, so no
        // points move on that click.
        steve.getInventory().setItemInMainHand(oldTome("&7Experience: 1,234 / 10,000 (12.34%) - 20 Levels"));
        steve.setLevel(3);
        server.interact(steve, Action.RIGHT_CLICK_AIR, false);
        assertFalse(plugin.needsUpgrading(held()));
        assertEquals(1234, ExperienceManager.getTomeExperience(held()));
        assertEquals(3, steve.getLevel());

        steve.getInventory().setItemInMainHand(oldTome("&7Experience: 2,000 / 10,000 (20.0%) - 26 Levels"));
        // nbt upgrades a held old tome as well and rewrites its lore, where 2,000 points now show
        // as 34 levels, between level 34's 1,897 and level 35's 2,045, instead of the old line's
        // 26.
        server.dispatchCommand(steve, "etome nbt");
        assertEquals("chat: Experience: 2,000 / 10,000", last(steve));
        assertEquals("chat: Identifier: " + uuidOf(held()), steve.getReceived().get(steve.getReceived().size() - 2));
        assertEquals("Experience: 2,000 / 10,000 (20.0%) - 34 Levels", lore(held()).get(4));
    }
}
