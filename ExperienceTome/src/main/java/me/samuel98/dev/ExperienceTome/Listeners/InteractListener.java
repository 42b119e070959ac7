package me.samuel98.dev.ExperienceTome.Listeners;

import me.samuel98.dev.ExperienceTome.ExperienceTome;
import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * <pre>
 * This class is used to handle the clicking of a Tome of Experience by a player. This class does the following:
 *
 * - Defines an InteractListener constructor
 * - EventHandler that handles player clicks with a tome (onInteract)
 * - Allows a player's experience to be modified
 * </pre>
 *
 */
public class InteractListener implements Listener {

    // The plugin's implementation
    private ExperienceTome plugin;

    /**
     * <pre>
     * The following creates a new InteractListener for the given plugin instance.
     *
     * precondition: plugin has been implemented
     * postcondition: the listener now holds the plugin instance.
     * </pre>
     * @param plugin - main class instance
     */
    public InteractListener(ExperienceTome plugin) {
        this.plugin = plugin;
    }

    /**
     * <pre>
     * Event Handler that is invoked when a player interacts with an item. If player has a Tome of Experience in their
     * hand, a player can use their experience on it.
     *
     * precondition: a player exists, experience is a number
     * postcondition: the experience to be put into the tome is transferred from the player
     * </pre>
     *
     * @param event - the invoked event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event){

        Player player = event.getPlayer();

        // Bukkit gives no hand for physical interactions such as stepping on a pressure plate.
        // Those are ignored and not cancelled.
        if (event.getHand() == null){
            return;
        }

        ItemStack tome = event.getItem();
        if (tome == null){
            return;
        }

        if (!plugin.isTome(event.getItem())){
            return;
        }

        // The cancel comes before the hand, stack, permission and action checks, so a click with a
        // tome never reaches vanilla item handling, even when one of those checks returns early.
        event.setCancelled(true);

        if (!event.getHand().equals(EquipmentSlot.HAND) && !event.getHand().equals(EquipmentSlot.OFF_HAND)){
            return;
        }

        //Handles the using experience in tome
        //Only a single tome can be used at a time
        if (tome.getAmount() != 1){
            // Only one tome at a time, because the tome is written back to the hand as a whole
            // stack. With several items, every copy would carry the same changed stored total.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
                    plugin.getLog().colour("&dOnly a single tome can be used at a time. &ePlease unstack them.")));
            return;
        }

        if (!plugin.getLog().checkPermission(player, "experiencetome.tome.use")){
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(
                    plugin.getLog().colour("&cYou don't have the ability to use the Tome of Experience.")));
            return;
        }

        //Updates any tomes that still use the old lore format
        if (plugin.needsUpgrading(tome)){
            // Converting an old tome uses up this click; experience is moved only on a later
            // click.
            plugin.updateTomeFromLore(tome);
            return;
        }


        //Stores the experience already in the tome
        int tomeExp = ExperienceManager.getTomeExperience(tome);

        // Left clicking a block only shows the totals and starts the cooldown, so the messages
        // cannot be repeated until it ends. A left click on a block during the cooldown, or on
        // air, drops through to the check below and ends there.
        if (event.getAction().equals(Action.LEFT_CLICK_BLOCK) && !plugin.getTomeCooldownManager().hasCooldown(player)){
            double tomeLevel = ExperienceManager.formatDouble(ExperienceManager.getLevelFromExp(tomeExp));
            int maxExp = ExperienceManager.getMaxExperience(tome);
            player.sendMessage(plugin.getLog().colour("&2Tome Experience: &6" +
                            ExperienceManager.formatNumber(tomeExp) + " / "+
                            ExperienceManager.formatNumber(maxExp) +
                            " (" + ExperienceManager.percentFull(tomeExp, maxExp) + "%) - " +
                            tomeLevel + " Levels&2."));

            player.sendMessage(plugin.getLog().colour("&3Player Experience: &6" + ExperienceManager.formatNumber(
                            ExperienceManager.getExp(player)) + " (Level " +
                            ((int) ExperienceManager.getLevelFromExp(ExperienceManager.getExp(player))) + ")&3." +
                            " Need " + ExperienceManager.getExpUntilNextLevel(ExperienceManager.getExp(player)) +
                            "/" + ExperienceManager.getExpToNext(player.getLevel()) + " to level up."));
            if (!plugin.getTomeCooldownManager().hasCooldown(player)) {
                plugin.getTomeCooldownManager().addCooldown(player);
            }
            return;
        }

        //Stores experience into a tome
        if (!event.getAction().equals(Action.RIGHT_CLICK_AIR) && !event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
            return;
        }

        // The level is derived from total experience rather than read from player.getLevel().
        int currLevel = (int) ExperienceManager.getLevelFromExp(ExperienceManager.getExp(player));
        int maxExp = ExperienceManager.getMaxExperience(tome);
        ItemMeta tMeta = tome.getItemMeta();
        assert tMeta != null;
        PersistentDataContainer data = tMeta.getPersistentDataContainer();

        // Sneaking takes experience out of the tome; otherwise it is put in. Each click moves at
        // most one level's worth, capped by what the tome holds or has room for.
        if (player.isSneaking()){
            if (ExperienceManager.getExtraPlayerExperience(player) > 0){
                // Withdraws just enough to finish the current level. For example, if
                // getExpFromLevel gave 100 for currLevel and 137 for the next level, and the
                // player has 10 extra, this is min(27, tomeExp).
                int exp = Math.min(ExperienceManager.getExpFromLevel(currLevel+1) -
                        ExperienceManager.getExpFromLevel(currLevel) - ExperienceManager.getExtraPlayerExperience(player), tomeExp);

                ExperienceManager.setPlayerExperience(player, ExperienceManager.getExp(player) + exp);
                // The level is set explicitly when setting the experience did not already raise it
                // to the next level.
                if (player.getLevel() < currLevel+1 && (ExperienceManager.getExp(player) >= ExperienceManager.getExpFromLevel(currLevel+1))){
                    ExperienceManager.setPlayerLevel(player, currLevel+1);
                }

                tomeExp = ExperienceManager.modifyExperience(-exp, tome);

                // tMeta is a copy taken before modifyExperience ran, and setItemMeta below
                // replaces the whole meta with it. The returned total therefore has to be written
                // into it first.
                data.set(new NamespacedKey(ExperienceTome.getInstance(), "exp_stored"), PersistentDataType.INTEGER, tomeExp);

                tome.setItemMeta(tMeta);

                // Runs after setItemMeta, so the lore is built from the meta holding the new
                // total.
                ExperienceManager.refreshTomeLore(tome);

                // The tome goes back into the hand the event came from.
                if (event.getHand().equals(EquipmentSlot.HAND)){
                    player.getInventory().setItemInMainHand(tome);
                }else{
                    player.getInventory().setItemInOffHand(tome);
                }
                player.updateInventory();
            }else{
                int exp = Math.min(ExperienceManager.getExpFromLevel(currLevel+1) -
                        ExperienceManager.getExpFromLevel(currLevel), tomeExp);

                ExperienceManager.setPlayerExperience(player, ExperienceManager.getExp(player) + exp);
                if (player.getLevel() < currLevel+1 && (ExperienceManager.getExp(player) >=
                        ExperienceManager.getExpFromLevel(currLevel+1))){
                    ExperienceManager.setPlayerLevel(player, currLevel + 1);
                }

                tomeExp = ExperienceManager.modifyExperience(-exp, tome);

                data.set(new NamespacedKey(ExperienceTome.getInstance(), "exp_stored"), PersistentDataType.INTEGER, tomeExp);

                tome.setItemMeta(tMeta);

                ExperienceManager.refreshTomeLore(tome);

                if (event.getHand().equals(EquipmentSlot.HAND)){
                    player.getInventory().setItemInMainHand(tome);
                }else{
                    player.getInventory().setItemInOffHand(tome);
                }

                player.updateInventory();
            }
            // Transfers are not limited by the cooldown; only the sound is, and playSound starts
            // the cooldown.
            if (!plugin.getTomeCooldownManager().hasCooldown(player)) {
                playSound(player, 0);
            }
        }else{

            // Nothing to deposit, or no room left in the tome.
            if (ExperienceManager.getExp(player) == 0 || (ExperienceManager.getSpace(tome) == 0)){
                return;
            }

            if (ExperienceManager.getExtraPlayerExperience(player) > 0){
                // Deposits the partial level first. For example, with 10 extra experience, maxExp
                // 1000 and tomeExp 995, only 5 is moved.
                int exp = Math.min(ExperienceManager.getExtraPlayerExperience(player), maxExp - tomeExp);
                ExperienceManager.setPlayerExperience(player, ExperienceManager.getExp(player) - exp);

                // Removing only the partial level must not leave the player below the level they
                // started at.
                if ((int) ExperienceManager.getLevelFromExp(ExperienceManager.getExp(player)) < currLevel){
                    ExperienceManager.setPlayerLevel(player, (currLevel));
                }

                tomeExp = ExperienceManager.modifyExperience(exp, tome);

                data.set(new NamespacedKey(ExperienceTome.getInstance(), "exp_stored"), PersistentDataType.INTEGER, tomeExp);

                tome.setItemMeta(tMeta);

                ExperienceManager.refreshTomeLore(tome);

                if (event.getHand().equals(EquipmentSlot.HAND)){
                    player.getInventory().setItemInMainHand(tome);
                }else{
                    player.getInventory().setItemInOffHand(tome);
                }
                player.updateInventory();
            }else{
                // At level 0 with no partial experience nothing is moved, though the sound below
                // may still play.
                if (currLevel > 0){
                    // Takes the cost of the player's last whole level, read from player.getLevel()
                    // rather than currLevel, capped by the room left in the tome.
                    int exp = Math.min(ExperienceManager.getExpFromLevel(player.getLevel()) -
                            ExperienceManager.getExpFromLevel(player.getLevel()-1), maxExp - tomeExp);
                    ExperienceManager.setPlayerExperience(player, ExperienceManager.getExp(player) - exp);

                    if (player.getLevel() < currLevel-1){
                        ExperienceManager.setPlayerLevel(player, (currLevel-1));
                    }

                    tomeExp = ExperienceManager.modifyExperience(exp, tome);

                    data.set(new NamespacedKey(ExperienceTome.getInstance(), "exp_stored"), PersistentDataType.INTEGER, tomeExp);

                    tome.setItemMeta(tMeta);

                    ExperienceManager.refreshTomeLore(tome);

                    if (event.getHand().equals(EquipmentSlot.HAND)){
                        player.getInventory().setItemInMainHand(tome);
                    }else{
                        player.getInventory().setItemInOffHand(tome);
                    }
                    player.updateInventory();
                }
            }
            if (!plugin.getTomeCooldownManager().hasCooldown(player)) {
                playSound(player, 1);
            }
        }

    }

    /**
     * <pre>
     * Notifies a player that they have modified experience, unless they are on cooldown.
     *
     * precondition: player notify type
     * postcondition: a sound is played and the player is put on cooldown
     * </pre>
     *
     * @param player - player to send notification to
     * @param option - 0 for the level up sound, anything else for the experience orb sound
     */
    public void playSound(Player player, int option){
        // The cooldown is checked again here, so the sound plays and the cooldown starts at most
        // once per cooldown period, whoever calls this.
        if (!plugin.getTomeCooldownManager().hasCooldown(player)) {
            if (option == 0){
                // Volume 25 widens the distance at which the sound is heard. Pitch 0 is under the
                // client's 0.5 minimum, so it plays at the lowest pitch.
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 25, 0);
            }else{
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 25, 0);
            }

            plugin.getTomeCooldownManager().addCooldown(player);
        }
    }
}
