package me.samuel98.dev.ExperienceTome.Listeners;

import java.util.List;
import java.util.UUID;

import me.samuel98.dev.ExperienceTome.ExperienceTome;
import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * <pre>
 * This class is used to handle events that relate to a item.
 *
 * Has handlers for:
 * - InventoryClickEvent (onClickEvent)
 * - CraftItemEvent (onCraft)
 * </pre>
 *
 */
public class ItemListener implements Listener {

    // The plugin's implementation
    private final ExperienceTome plugin;

    /**
     * <pre>
     * The following is called in the main class to set the plugin field to the plugin's main instance.
     *
     * precondition: plugin variable has been declared
     * postcondition: plugin is set to the instance of the main class.
     * </pre>
     * @param plugin - main class instance.
     */
    public ItemListener(ExperienceTome plugin) {
        this.plugin = plugin;
    }

    /**
     * <pre>
     * The following handles players clicking in an anvil, merchant or grindstone inventory. If the player clicks
     * the result slot while a tome is involved, the interaction is cancelled and the inventory is closed.
     *
     * precondition: player exists.
     * postcondition: a player may or may not be prevented from taking the result.
     * </pre>
     *
     * @param event - invoked the the player clicking an item.
     */
    @EventHandler (priority = EventPriority.HIGHEST)
    public void onClickEvent(InventoryClickEvent event){

        if (!(event.getWhoClicked() instanceof Player)){
            return;
        }

        Player player = (Player) event.getWhoClicked();

        // Grindstone is matched by the type's name, ignoring case, so no constant for it has to
        // exist in the API in use.
        if (!(event.getInventory().getType() == InventoryType.ANVIL)
                && !(event.getInventory().getType() == InventoryType.MERCHANT) &&
                !event.getInventory().getType().name().equalsIgnoreCase("GRINDSTONE")){
            return;
        }

        ItemStack itemClicked = event.getCurrentItem();
        boolean prevent = false;

        //Clicks outside of the inventory have no clicked inventory
        Inventory clickedInventory = event.getClickedInventory();
        if (clickedInventory == null){
            return;
        }

        // Any tome anywhere in the clicked inventory blocks a result click, not only a tome in the
        // result slot. Clicks on other slot types leave prevent false.
        for (ItemStack item : clickedInventory.getContents()){

            if (event.getSlotType().equals(InventoryType.SlotType.RESULT) && ExperienceTome.getInstance().isTome(item)){
                prevent = true;
            }

        }

        // Result clicks are denied and the window closed whenever a tome is among the inputs or is
        // the result itself; all other clicks pass.
        if (event.getSlotType().equals(InventoryType.SlotType.RESULT) && (prevent ||
                ExperienceTome.getInstance().isTome(itemClicked))){
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
            player.closeInventory();
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
                    plugin.getLog().colour("&4You probably shouldn't do that! " +
                            "You don't want to lose your experience.")));
        }
    }

    /**
     * <pre>
     * The following handles the crafting in a crafting table. When the crafting is detected, this event cancels,
     * the crafting if certain requirements aren't met The requirements are:
     *
     * - Check if a player has crafting ability
     * - check if the player shift click to craft
     * - Regenerates a UUID for normal crafting
     * - Does upgrading for tomes
     *
     * precondition: player exists, and needs to match the criteria
     * postcondition: player may or may not be able to craft a tome
     * </pre>
     *
     * @param event - player crafting a tome.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCraft(CraftItemEvent event){

        if (!(event.getWhoClicked() instanceof Player)){
            return;
        }

        Player player = (Player) event.getWhoClicked();

        //Stores the result of the item being crafted
        ItemStack item = event.getRecipe().getResult();

        if (!plugin.isTome(item)){
            return;
        }

        // Permission is checked before the shift-click rule, so a player without it is refused
        // whichever way they click.
        if (!plugin.getLog().checkPermission(player, "experiencetome.tome.craft")){
            plugin.getLog().sendFormattedMessage(player, "&cYou do have have the required permissions to" +
                    " craft that item.");
            event.setCancelled(true);
            return;
        }

        //Checks that the player is crafting the item and not shift clicking with a stack of books
        if (event.getClick().isShiftClick()){
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
            player.closeInventory();
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
                    plugin.getLog().colour("&cYou cannot shift click create/upgrade tomes.")));
            return;
        }

        //Gets the item meta from the tome item
        ItemMeta tMeta = item.getItemMeta();
        assert tMeta != null;
        PersistentDataContainer data = tMeta.getPersistentDataContainer();
        String identifier = data.get(new NamespacedKey(ExperienceTome.getInstance(), "uuid"), PersistentDataType.STRING);

        // A tome result without a stored identifier is left exactly as the recipe gave it, with no
        // lore refresh.
        if (identifier == null){
            return;
        }

        //New UUID is regenerated on crafting the item
        String newUniqueID = UUID.randomUUID().toString().replaceAll("-","");

        //While the new uuid is the same as the identifier, re generate a uuid
        while (newUniqueID.equalsIgnoreCase(identifier)){
            newUniqueID = UUID.randomUUID().toString().replaceAll("'", "");
        }

        //Stores the new UUID in the item's data
        data.set(new NamespacedKey(ExperienceTome.getInstance(), "uuid"), PersistentDataType.STRING, newUniqueID);

        item.setItemMeta(tMeta);
        event.setCurrentItem(item);

        //This is for upgrading
        //Checks that the item has lore, and checks the  lore of the item and if it is the upgrading result
        if (item.getItemMeta() != null && item.getItemMeta().hasLore()) {
            List<String> temp_lore = item.getItemMeta().getLore();

            //Checks if the tome is for upgrading
            assert temp_lore != null;
            // The first lore line of the recipe result marks an upgrade recipe. Any other tome
            // recipe only gets its lore refreshed.
            if (!plugin.getLog().strip(temp_lore.get(0)).equalsIgnoreCase("Your " +
                    "item will be carried over on crafting.")){
                 ExperienceManager.refreshTomeLore(event.getCurrentItem());
                 return;
            }

            //Checks that:
            //-> A tome is present
            //-> An enchanted book is present, holding the enchantment.
            ItemStack tome = null;
            ItemStack book = null;

            //Iterates through the crafting matrix
            for (int i =  1; i <= event.getInventory().getSize(); i++){
                //Stores the ItemStack for each slot in the crafting inventory
                ItemStack slot = event.getInventory().getItem(i);

                //Checks that the ItemStack contains an item meta, and it has a valid item meta
                if (slot != null && slot.hasItemMeta()){
                    ItemMeta meta = slot.getItemMeta();

                    if (meta != null && meta.hasDisplayName()){
                        //Checks if it is a tome
                        if (slot.getType().equals(Material.WRITTEN_BOOK) && plugin.getLog().strip(meta.getDisplayName()).
                                equalsIgnoreCase("Tome of Experience")){
                            tome = slot;
                        } else if (slot.getType().equals(Material.ENCHANTED_BOOK)
                                && slot.getEnchantments().containsKey(plugin.getHoldingEnchantment())){
                            book = slot;
                        }
                    }
                }
            }

            //Checks that the two items exist
            if (tome != null && book != null){
                //Ensures the tome is valid, and that the item stored is an enchanted book holding the enchantment
                if (!(plugin.isTome(tome)) || !(book.getType().equals(Material.ENCHANTED_BOOK))
                        || !(book.getEnchantments().size() > 0) || !book.getEnchantments().containsKey(
                                plugin.getHoldingEnchantment())) {
                    event.setCancelled(true);
                    event.setResult(Event.Result.DENY);
                    return;
                }else {
                    //Checks that the enchantment level is between 1 and 4, and that the tome has an item meta
                    int bookLevel = book.getEnchantments().get(plugin.getHoldingEnchantment());
                    // Only tiers 1 to 4 exist, and any other book level, or a tome without meta,
                    // denies the craft. Each tier then has its own permission node, so a player
                    // can be allowed some tiers and not others.
                    if (bookLevel >= 1 && bookLevel <= 4 && tome.getItemMeta() != null) {
                        //Checks the permissions of the player based on the level of the enchantment on the book

                        if (bookLevel == 1 && !plugin.getLog().checkPermission(player, "experiencetome.tome.upgrade.tier1")){
                            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour(
                                    "&cYou do have have the ability to upgrade your tome to tier 1.")));
                            event.setCancelled(true);
                            event.setResult(Event.Result.DENY);
                            player.closeInventory();
                            return;
                        }
                        if (bookLevel == 2 && !plugin.getLog().checkPermission(player, "experiencetome.tome.upgrade.tier2")){
                            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour(
                                    "&cYou do have have the ability to upgrade your tome to tier 2.")));
                            event.setCancelled(true);
                            event.setResult(Event.Result.DENY);
                            player.closeInventory();
                            return;
                        }
                        if (bookLevel == 3 && !plugin.getLog().checkPermission(player, "experiencetome.tome.upgrade.tier3")){
                            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour(
                                    "&cYou do have have the ability to upgrade your tome to tier 3.")));
                            event.setCancelled(true);
                            event.setResult(Event.Result.DENY);
                            player.closeInventory();
                            return;
                        }
                        if (bookLevel == 4 && !plugin.getLog().checkPermission(player, "experiencetome.tome.upgrade.tier4")){
                            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour(
                                    "&cYou do have have the ability to upgrade your tome to tier 4.")));
                            event.setCancelled(true);
                            event.setResult(Event.Result.DENY);
                            player.closeInventory();
                            return;
                        }

                        //Checks that the player is not trying to enchant the tome to the same level or lower than currently.
                        if (!tome.getEnchantments().containsKey(plugin.getHoldingEnchantment()) || !(tome.getEnchantments().get(plugin.getHoldingEnchantment())
                                >= bookLevel)) {
                            //Checks that the tome has lore
                            ItemMeta meta = tome.getItemMeta();
                            // A tome without lore is neither charged nor upgraded here. The craft
                            // is not cancelled, and only the final lore refresh runs.
                            if (meta.hasLore() && meta.getLore() != null) {
                                //Checks that a player has the sufficient amount of levels for an upgrade
                                if ((int) ExperienceManager.getLevelFromExp(ExperienceManager.getExp(player)) >= (3 * bookLevel)) {
                                    //Level is removed from the player and the item being crafted has it's lore recalculated.
                                    ExperienceManager.setPlayerLevel(player, (int) (ExperienceManager.getLevelFromExp
                                            (ExperienceManager.getExp(player)) - (3 * bookLevel)));
                                    // addUnsafeEnchantment applies the level without Bukkit's
                                    // checks on item type and maximum level.
                                    tome.addUnsafeEnchantment(plugin.getHoldingEnchantment(), bookLevel);
                                    ExperienceManager.refreshTomeLore(tome);
                                    // The result becomes the input tome itself, so its stored
                                    // experience and identifier carry over. The identifier
                                    // generated above is not used for an upgrade.
                                    event.setCurrentItem(tome);
                                    player.updateInventory();
                                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                                            TextComponent.fromLegacyText(plugin.getLog().colour("&dYou should now have " +
                                                    "an updated tome.")));
                                } else {
                                    //If the player doesn't have enough experience, prevent the player from crafting the item.
                                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                                            TextComponent.fromLegacyText(plugin.getLog().colour("&3You need to have " + (bookLevel *3) +
                                                    " levels of experience to upgrade your tome.")));
                                    event.setResult(Event.Result.DENY);
                                    event.setCancelled(true);
                                    player.closeInventory();
                                    return;
                                }
                            }
                        } else {
                            //If the player tries to enchant the tome, at the same level to the tome, or lower than
                            //the tome's level, prevent the item from being crafted.
                            int tomeLevel = tome.getEnchantments().get(plugin.getHoldingEnchantment());
                            if (tomeLevel == 4){
                                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour(
                                        "&cYou're tome is already tier " + tomeLevel +
                                                "! That is the max.")));
                            }else {
                                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour(
                                        "&cYou're tome is already tier " + tomeLevel +
                                                ", try upgrading to the next.")));
                            }
                            event.setCancelled(true);
                            event.setResult(Event.Result.DENY);
                            player.closeInventory();
                            return;
                        }
                    }else{
                        //If the player tries to use an enchanted book to upgrade a tome, with a level outside of
                        //a normal tomes range, or the tome has no item meta, prevent the item from being crafted.
                        event.setResult(Event.Result.DENY);
                        event.setCancelled(true);
                        return;
                    }
                }

            }else{
                //If the player tries to craft with two items that do not fit into the conditions above to
                //upgrade a tome, prevent the item from being crafted.
                event.setCancelled(true);
                event.setResult(Event.Result.DENY);
            }
        }
        // Every tome craft that gets here, upgraded or not, has its lore rebuilt from its current
        // data.
        ExperienceManager.refreshTomeLore(event.getCurrentItem());
    }
}
