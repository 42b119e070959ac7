/*
 * Crafts the plugin's recipes and takes results from other inventories through the server,
 * checking tome crafting, Holding books and tome upgrades, each with its refusals. A refused craft
 * is cancelled with result DENY, and the player's received list shows "inventory closed" next to
 * an action-bar reason. Upgrades run the enchanted_tome recipe after a tome and a Holding book are
 * put in Steve's inventory; on success the book is used up and the result keeps the tome's points
 * and identifier.
 */
package me.samuel98.dev.ExperienceTome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemListenerTest extends PluginTestBase {

    /**
     * Finds the recipe by its key in the plugin's namespace and crafts it for Steve with the given
     * click.
     */
    private CraftItemEvent craft(String recipe, ClickType click) {
        return server.craft(steve, server.getRecipe(key(recipe)), click);
    }

    private CraftItemEvent upgrade(ItemStack tome, int tier, int levels) {
        // Slots 0 to 35 are emptied first, so the tome lands in slot 0 and the book in slot 1 even
        // when one test upgrades several times.
        for (int slot = 0; slot < 36; slot++) {
            steve.getInventory().setItem(slot, null);
        }
        steve.getInventory().addItem(tome, plugin.createHoldingBook(tier));
        steve.setLevel(levels);
        return craft("enchanted_tome", ClickType.LEFT);
    }

    @Test
    void craftingATomeGivesAFreshIdentifier() {
        // The recipe's own result already carries an identifier, which no crafted tome may share.
        String recipeId = uuidOf(server.getRecipe(key("experience_tome")).getResult());
        assertFalse(craft("experience_tome", ClickType.LEFT).isCancelled());
        assertFalse(craft("experience_tome", ClickType.LEFT).isCancelled());
        // Two crafts fill slots 0 and 1, and the tome starts empty with a 10,000 capacity.
        ItemStack first = steve.getInventory().getItem(0);
        ItemStack second = steve.getInventory().getItem(1);
        assertTrue(plugin.isTome(first));
        assertNotEquals(recipeId, uuidOf(first));
        assertNotEquals(uuidOf(first), uuidOf(second));
        assertEquals("Experience: 0 / 10,000 (0.0%) - 0 Levels", lore(first).get(4));
    }

    @Test
    void craftingATomeRefusesShiftClickAndMissingPermission() {
        // Shift clicks are refused, and the inventory closes before the action-bar reason is sent.
        CraftItemEvent shift = craft("experience_tome", ClickType.SHIFT_LEFT);
        assertTrue(shift.isCancelled());
        assertEquals(Event.Result.DENY, shift.getResult());
        assertEquals("action bar: You cannot shift click create/upgrade tomes.", last(steve));
        assertEquals("inventory closed", steve.getReceived().get(0));

        // A missing craft node is refused in chat and nothing is added, so slot 0 is still the
        // first empty slot.
        steve.setPermission("experiencetome.tome.craft", false);
        assertTrue(craft("experience_tome", ClickType.LEFT).isCancelled());
        assertEquals("chat: [ExperienceTome] You do have have the required permissions to craft that item.", last(steve));
        assertEquals(0, steve.getInventory().firstEmpty());
    }

    @Test
    void holdingBookRecipesGiveHoldingOneToFour() {
        String[] numerals = {"I", "II", "III", "IV"};
        // Each book lands in slot tier - 1 because the earlier books fill the slots before it.
        for (int tier = 1; tier <= 4; tier++) {
            assertFalse(craft("holding" + tier + "_book", ClickType.LEFT).isCancelled());
            ItemStack book = steve.getInventory().getItem(tier - 1);
            assertEquals(Material.ENCHANTED_BOOK, book.getType());
            assertEquals(tier, book.getEnchantments().get(plugin.getHoldingEnchantment()));
            assertEquals("Holding " + numerals[tier - 1], lore(book).get(0));
        }
    }

    @Test
    void upgradeRaisesTheTierAndKeepsTheTomesData() {
        ItemStack tome = tome(1, 500);
        String id = uuidOf(tome);
        assertFalse(upgrade(tome, 3, 10).isCancelled());
        ItemStack result = steve.getInventory().getItem(0);
        assertEquals(3, result.getEnchantments().get(plugin.getHoldingEnchantment()));
        assertEquals(500, ExperienceManager.getTomeExperience(result));
        assertEquals(id, uuidOf(result));
        // The 25,000 capacity now applies, and 500 points are 19 levels since level 19 is 493 and
        // level 20 is 550.
        assertEquals("Experience: 500 / 25,000 (2.0%) - 19 Levels", lore(result).get(4));
        assertEquals("Holding III", lore(result).get(5));
        assertEquals(1, steve.getLevel());
        // The book is used up, leaving slot 1 empty.
        assertNull(steve.getInventory().getItem(1));
    }

    @Test
    void upgradeRefusals() {
        // Tier 2 needs 6 levels, so 5 is refused and no levels are taken; the reason comes first
        // and the closing last.
        assertTrue(upgrade(tome(0, 0), 2, 5).isCancelled());
        assertEquals("action bar: You need to have 6 levels of experience to upgrade your tome.", steve.getReceived().get(0));
        assertEquals("inventory closed", last(steve));
        assertEquals(5, steve.getLevel());

        // The first refusal left two entries, so index 2 is this refusal's reason.
        steve.setPermission("experiencetome.tome.upgrade.tier4", false);
        assertTrue(upgrade(tome(0, 0), 4, 30).isCancelled());
        assertEquals("action bar: You do have have the ability to upgrade your tome to tier 4.", steve.getReceived().get(2));

        // A book at or below the tome's tier, here 2 and 1 on a tier 2 tome, is refused with the
        // same wording, and Steve keeps all 30 levels.
        for (int tier : new int[] {2, 1}) {
            assertTrue(upgrade(tome(2, 0), tier, 30).isCancelled());
            assertEquals("action bar: You're tome is already tier 2, try upgrading to the next.",
                    steve.getReceived().get(steve.getReceived().size() - 2));
            assertEquals(30, steve.getLevel());
        }
    }

    @Test
    void resultClicksWithATomeAreRefused() {
        // Taking a result from an anvil, grindstone or merchant while holding a tome is cancelled,
        // with the closing as the second-to-last entry; holding a plain book, the same take goes
        // through.
        for (InventoryType type : new InventoryType[] {InventoryType.ANVIL, InventoryType.GRINDSTONE, InventoryType.MERCHANT}) {
            steve.getInventory().setItemInMainHand(plugin.createTome());
            InventoryClickEvent event = server.takeResult(steve, type);
            assertTrue(event.isCancelled(), type.name());
            assertEquals(Event.Result.DENY, event.getResult());
            assertEquals("inventory closed", steve.getReceived().get(steve.getReceived().size() - 2));

            steve.getInventory().setItemInMainHand(new ItemStack(Material.BOOK, 1));
            assertFalse(server.takeResult(steve, type).isCancelled(), type.name());
        }
    }
}
