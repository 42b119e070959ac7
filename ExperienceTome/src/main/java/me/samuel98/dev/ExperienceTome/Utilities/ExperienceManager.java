package me.samuel98.dev.ExperienceTome.Utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.samuel98.dev.ExperienceTome.ExperienceTome;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Static helpers that convert between level plus progress and total points, and that read and
 * write the points stored on tome items.
 */
public class ExperienceManager
{
    public static final int CAPACITY = 10000;

    /**
     * Get a player's experience points from the current level, their progress to
     * the next, and the total amount required to reach the current level from 0.
     * - Gets the experience points from the current level
     * - Gets the experience from Bukkit method
     * - Converts the experience points to level + progress decimal
     * - Gets the experience from both decimal and whole numbers
     * - Returns to the caller the total experience including progression to next
     *
     * @param player Player to manage experience for
     * @return Returns the total experience points for the player
     */
    public static int getExp(Player player) {
        // Rounds the progress fraction times the cost of the current level. Example: level 2 with
        // progress 0.5 gives 16 + round(11 * 0.5) = 22.
        return getExpFromLevel(player.getLevel()) + Math.round(getExpToNext(player.getLevel()) * player.getExp());
    }

    /**
     * Calculates total experience points contained by a player from their level. This method will not take
     * into account their progression to the next level, and assumes 0 points towards the next.
     * - Determines level tier to use formula for level calculation
     * - Returns the total experience at the level boundary conditions
     *
     * @param level Integer level to calculate total experience for
     * @return Returns the total experience points for the specified level
     */
    public static int getExpFromLevel(int level) {
        // The tier boundaries give 315 at level 15 and 1395 at level 30. These are the thresholds
        // getLevelFromExp uses to pick its inverse.
        if(level > 30)
            return (int) (4.5 * level * level - 162.5 * level + 2220);
        if(level > 15)
            return (int) (2.5 * level * level - 40.5 * level + 360);
        return (level * level) + (6 * level);
    }

    /**
     * Calculates the level from the total experience passed in.
     * - Using the inverse of the getExpFromLevel method, calculate a level
     *
     * @param exp experience points to calculate level for
     * @return Returns the level for the total experience
     */
    public static double getLevelFromExp(double exp) {
        // Each branch inverts the matching tier of getExpFromLevel. The integer part is the level.
        // Example: 16 points gives sqrt(25) - 3 = 2. Zero or negative input gives 0.
        if(exp > 1395)
            return (Math.sqrt(72 * exp - 54215) + 325) / 18;
        if(exp > 315)
            return Math.sqrt(40 * exp - 7839) / 10 + 8.1;
        if(exp > 0)
            return Math.sqrt(exp + 9) - 3;
        return 0;
    }

    /**
     * Calculates the experience needed to get to the next level from the current
     * level.
     * - Determines level tier to use formula for level calculation
     * - Returns the point delta from current to next level
     *
     * @param level Integer level to calculate experience for.
     * @return Returns the amount of experience required to go from current
     *          level to the next.
     */
    public static int getExpToNext(int level) {
        // The cost of one level, split at the same tiers. Examples: level 15 costs 37, level 16
        // costs 42, level 31 costs 121.
        if(level > 30)
            return 9 * level - 158;
        if(level > 15)
            return 5 * level - 38;
        return 2 * level + 7;
    }

    /**
     * Calculates the experience needed to get to the next level from the total
     * experience of the tome.
     *
     * @return Returns the amount of experience required to go from current
     *          level to the next.
     */
    public static int getExpUntilNextLevel(float totalExp){
        // The total is truncated to whole points before the level is found. Example: 20 points
        // gives level 2, then 11 - (20 - 16) = 7.
        int level = (int) getLevelFromExp((long) totalExp);
        return (int) (getExpToNext(level) - (totalExp - getExpFromLevel(level)));
    }

    /**
     * Gives or takes experience points from a player and reassigns their current
     * experience level and progress to next level. To set a player's EXP to a specific
     * value, see the setTotalExperience(player,exp) method that follows.
     *
     * @param player Player to get experience points for
     * @param exp Experience points to adjust player's total experience by.
     *            Positive numbers give experience points, and negative
     *            numbers take them away. (0 results in no change)
     */
    public static void changeExp(Player player, int exp) {

        // Works on totals: adds the delta, clamps at 0, then rebuilds the level and the fraction
        // from the new total.
        exp += getExp(player);

        if(exp < 0) {
            exp = 0;
        }

        double levelAndExp = getLevelFromExp(exp);

        int level = (int) levelAndExp;
        player.setLevel(level);
        player.setExp((float) (levelAndExp - level));
    }

    /**
     * Set's a player's total experience points.
     * - First reset the player Exp points to level and progress
     * - Then give experience level by level until the specified
     *   total has been handed out.
     *
     * @param player Player to set experience for
     * @param exp Experience points to set player total to
     */

    public static void setTotalExperience(Player player, int exp) {
        if ( exp < 0 ) {
            exp = 0;
        }
        // All three fields are reset so the loop below starts from level 0. Example: 20 is given
        // as 7, then 9, then the 4 left over.
        player.setExp(0);
        player.setLevel(0);
        player.setTotalExperience(0);

        int amount = exp;
        while ( amount > 0 ) {
            final int expToLevel = getExpToNext(player.getLevel());
            amount -= expToLevel;
            if (amount >= 0) {
                // give until next level
                player.giveExp(expToLevel);
            } else {
                // give the rest
                amount += expToLevel;
                player.giveExp(amount);
                amount = 0;
            }
        }
    }

    public static int getTomeExperience(ItemStack item){
        if(ExperienceTome.getInstance().isTome(item)){
            // Throws if the item has no meta. A missing "exp_stored" key reads as 0, and non-tome
            // items also give 0.
            PersistentDataContainer vals = Objects.requireNonNull(item.getItemMeta()).getPersistentDataContainer();
            return vals.getOrDefault(new NamespacedKey(ExperienceTome.getInstance(), "exp_stored"), PersistentDataType.INTEGER, 0);
        }
        return 0;
    }

    public static int getSpace(ItemStack tome){
        return getMaxExperience(tome) - getTomeExperience(tome);
    }

    public static int getMaxExperience(ItemStack tome){
        int level = 0;
        if(tome.getEnchantments().size() > 0) {
            if (tome.getEnchantments().containsKey(ExperienceTome.getInstance().getHoldingEnchantment()))
                level = tome.getEnchantments().getOrDefault(ExperienceTome.getInstance().getHoldingEnchantment(), 0);
        }
        // Each level of the holding enchantment adds half of CAPACITY, using integer division.
        // Level 1 gives 15000 and level 3 gives 25000.
        return CAPACITY + (CAPACITY * level / 2);
    }

    public static void refreshTomeLore(ItemStack tome){
        ExperienceTome plugin = ExperienceTome.getInstance();
        int tomeExp = getTomeExperience(tome);
        int maxExp = getMaxExperience(tome);
        BookMeta bookMeta = (BookMeta) tome.getItemMeta();
        // Only books that already have lore are rewritten; items without lore are left unchanged.
        if(bookMeta != null && bookMeta.hasLore()){
            bookMeta.setAuthor(null);
            bookMeta.setTitle(null);
            bookMeta.setGeneration(BookMeta.Generation.ORIGINAL);
            List<String> lore = bookMeta.getLore();
            // Short or missing lore is replaced with placeholders so that slots 0 to 4 exist
            // before they are set.
            if (lore == null || lore.size() < 5){
                lore = new ArrayList<>(5);
                lore.add("Lore 1");
                lore.add("Lore 2");
                lore.add("Lore 3");
                lore.add("Lore 4");
                lore.add("Lore 5");
            }
            bookMeta.setDisplayName(plugin.getLog().colour("&eTome of Experience"));
            if (lore.size() >= 5){
                lore.set(0, plugin.getLog().colour("&aStores experience within its pages."));
                lore.set(1, plugin.getLog().colour("&7Use to store experience in the tome."));
                lore.set(2, plugin.getLog().colour("&6Use while sneaking to retrieve stored experience."));
                lore.set(3, plugin.getLog().colour("&4Do not lose, it contains your experience."));
                // The level shown is rounded down to two decimals and then cast, so any fraction
                // of a level is dropped.
                lore.set(4, plugin.getLog().colour("&7Experience: "+formatNumber(tomeExp)+" / "+formatNumber(maxExp)+" ("+percentFull(tomeExp, maxExp)+"%) - "+formatNumber((int) formatDouble(getLevelFromExp(tomeExp)))+" Levels"));
            }
            // Slot 5 holds the Holding line only while the enchantment is present. It is
            // overwritten or inserted as needed, and removed otherwise.
            if(tome.getEnchantments().containsKey(plugin.getHoldingEnchantment())){
                if (lore.size() >= 6)
                    lore.set(5, plugin.getLog().colour("&7Holding "+ExperienceTome.IntegerToRomanNumeral(tome.getEnchantments().get(plugin.getHoldingEnchantment()))));
                else
                    lore.add(5, plugin.getLog().colour("&7Holding "+ExperienceTome.IntegerToRomanNumeral(tome.getEnchantments().get(plugin.getHoldingEnchantment()))));
            }
            else{
                if (lore.size() >= 6) {
                    lore.remove(5);
                }
            }

            bookMeta.setLore(lore);
            tome.setItemMeta(bookMeta);
        }
    }

    public static double Clamp(double value, double min, double max){
        return value < min ? min : Math.min(value, max);
    }

    public static double percentFull(double value, double max){
        return formatDouble((value/max) * 100);
    }

    /**
     * Rounds toward zero to at most two decimals, e.g. 66.666 becomes 66.66.
     */
    public static double formatDouble(double value){
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setRoundingMode(RoundingMode.DOWN);
        return Double.parseDouble(df.format(value));
    }

    public static String formatNumber(int value){
        // Uses the default locale's grouping, e.g. 10000 becomes "10,000" in English locales.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        return nf.format(value);
    }

    public static int getExtraPlayerExperience(Player player) {
        return Math.round(player.getExp() * player.getExpToLevel());
    }

    public static int modifyExperience(int exp, ItemStack tome){
        int storedExp = ExperienceManager.getTomeExperience(tome) + exp;
        // The result is clamped to the range 0 to capacity. It is only returned, not written to
        // the tome.
        if (storedExp > ExperienceManager.getMaxExperience(tome)) {
            storedExp = ExperienceManager.getMaxExperience(tome);
        } else if (storedExp < 0) storedExp = 0;
        return storedExp;
    }

    public static void setPlayerExperience(Player player, int exp) {
        player.setLevel(0);
        player.setExp(0);
        player.setTotalExperience(0);
        addExperienceToPlayer(player, exp);
    }

    public static void addExperienceToPlayer(Player player, int experience) {
        // The headroom below Integer.MAX_VALUE caps the amount added.
        int headroom = Integer.MAX_VALUE - getExp(player);
        float playerExp = player.getExp();
        int experienceTotal = getExp(player);

        if (experience > headroom) {
            experience = headroom;
        }
        // Progress is held as a fraction of the current level's cost. Each pass turns the overflow
        // back into points, adds a level and divides by the new level's cost, because the cost
        // changes per level. Example: with a cost of 7 and 10 added, 3 points carry into the next
        // level.
        playerExp += (float) experience / (float) player.getExpToLevel();
        experienceTotal += experience;

        while (playerExp >= 1.0F)
        {
            playerExp = (playerExp - 1.0F) * player.getExpToLevel();
            addExperienceLevelToPlayer(player, 1);
            playerExp /= player.getExpToLevel();
        }

        player.setExp(playerExp);
        player.setTotalExperience(experienceTotal);
    }

    public static void addExperienceLevelToPlayer(Player player, int levels) {
        player.setLevel(player.getLevel() + levels);
        // A negative level resets level, progress and total to zero.
        if (player.getLevel() < 0)
        {
            player.setLevel(0);
            player.setExp(0);
            player.setTotalExperience(0);
        }
    }

    /**
     * Clears progress but leaves the total experience field unchanged.
     */
    public static void setPlayerLevel(Player player, int level) {
        player.setLevel(level);
        player.setExp(0);
    }
}
