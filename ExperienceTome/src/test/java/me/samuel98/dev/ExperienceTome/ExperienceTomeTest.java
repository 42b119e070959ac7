/*
 * Checks what enabling and disabling the plugin set up and tear down, the update check's log
 * lines, how tomes are recognised and upgraded from their lore, and the Roman numeral helper. The
 * update tests change the version WEB serves and call disable and enable themselves, clearing the
 * captured log in between so only the new enable's lines are compared. Each of them puts 2.0.0
 * back in a finally block, because WEB is shared by every test in the run.
 */
package me.samuel98.dev.ExperienceTome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ExperienceTomeTest extends PluginTestBase {

    @Test
    void enableRegistersCommandListenersEnchantmentAndRecipes() {
        // etome resolves to the same command object as experiencetome, so it is an alias, not a
        // second command.
        assertNotNull(server.getPluginCommand("experiencetome"));
        assertSame(server.getPluginCommand("experiencetome"), server.getPluginCommand("etome"));
        assertSame(plugin.getHoldingEnchantment(), Enchantment.getByKey(key("holding")));
        for (String recipe : Arrays.asList("experience_tome", "holding1_book", "holding2_book", "holding3_book",
                "holding4_book", "enchanted_tome")) {
            assertNotNull(server.getRecipe(key(recipe)), recipe);
        }
        // The tome lands in slot 0, the main hand, so the right click below is made with it; the
        // click and an anvil result take must both be cancelled.
        steve.getInventory().addItem(plugin.createTome());
        assertTrue(server.interact(steve, Action.RIGHT_CLICK_AIR, false).isCancelled());
        assertTrue(server.takeResult(steve, InventoryType.ANVIL).isCancelled());
    }

    @Test
    void disableUnregistersHoldingSoASecondEnableRegistersIt() throws Exception {
        // After disable the holding key resolves to nothing; the next enable's new plugin instance
        // registers its own enchantment under the same key.
        disable();
        assertNull(Enchantment.getByKey(key("holding")));
        enable();
        assertSame(plugin.getHoldingEnchantment(), Enchantment.getByKey(key("holding")));
    }

    @Test
    void updateCheckLogsUpdateFoundLatestAndDevBuild() throws Exception {
        try {
            // Each row pairs the version WEB reports with the one log line expected: newer means
            // an update, equal means latest, older means the running build is a dev build.
            for (String[] answer : new String[][] {{"2.1.0", "There is a update ready to be downloaded! Current version is 2.0.0, update is 2.1.0"},
                    {"2.0.0", "No updates found - latest is 2.0.0"},
                    {"1.9", "You're using a DEV BUILD! This MAY contain bugs! Using 2.0.0, latest STABLE version is 1.9"}}) {
                // 76272 is the entry the update check reads the latest version from.
                WEB.getResources().put("76272", answer[0]);
                disable();
                log.clear();
                enable();
                assertEquals(Arrays.asList(answer[1]), log);
            }
        } finally {
            WEB.getResources().put("76272", "2.0.0");
        }
    }

    @Test
    void updateCheckLogsApiFailureForAnUnlistedResource() throws Exception {
        try {
            // With that entry gone the check logs its failure line and nothing else.
            WEB.getResources().remove("76272");
            disable();
            log.clear();
            enable();
            assertEquals(Arrays.asList("Unable to check for updates due to API failure."), log);
        } finally {
            WEB.getResources().put("76272", "2.0.0");
        }
    }

    @Test
    void tomeRecognitionAndUpgradeFromLore() {
        // Null, a plain book and a written book with another name are all rejected.
        assertFalse(plugin.isTome(null));
        assertFalse(plugin.isTome(new ItemStack(Material.BOOK, 1)));
        assertFalse(plugin.isTome(plugin.createItem(Material.WRITTEN_BOOK, 1, "&eOther Book", Arrays.asList("a"))));
        assertTrue(plugin.isTome(plugin.createTome()));
        assertFalse(plugin.needsUpgrading(plugin.createTome()));

        // A tome known only by its lore, as oldTome builds it, is recognised and flagged for
        // upgrading.
        ItemStack old = oldTome("&7Experience: 1,234 / 10,000 (12.34%) - 20 Levels");
        assertTrue(plugin.isTome(old));
        assertTrue(plugin.needsUpgrading(old));
        // The upgrade writes into the same stack and returns it, parsing "1,234" from the lore
        // into 1234 and adding a 32-character lower-case hex identifier without dashes.
        assertSame(old, plugin.updateTomeFromLore(old));
        assertEquals(1234, ExperienceManager.getTomeExperience(old));
        assertTrue(uuidOf(old).matches("[0-9a-f]{32}"));
        assertFalse(plugin.needsUpgrading(old));
        // A non-tome gives null rather than a stack.
        assertNull(plugin.updateTomeFromLore(new ItemStack(Material.BOOK, 1)));
    }

    @Test
    void romanNumeralsWithinBounds() {
        // 1994 exercises the subtractive pairs CM, XC and IV; 1 to 3999 is the accepted range, and
        // 0 and 4000 both get the error text.
        assertEquals("I", ExperienceTome.IntegerToRomanNumeral(1));
        assertEquals("IV", ExperienceTome.IntegerToRomanNumeral(4));
        assertEquals("MCMXCIV", ExperienceTome.IntegerToRomanNumeral(1994));
        assertEquals("MMMCMXCIX", ExperienceTome.IntegerToRomanNumeral(3999));
        assertEquals("Invalid Roman Number Value", ExperienceTome.IntegerToRomanNumeral(0));
        assertEquals("Invalid Roman Number Value", ExperienceTome.IntegerToRomanNumeral(4000));
    }
}
