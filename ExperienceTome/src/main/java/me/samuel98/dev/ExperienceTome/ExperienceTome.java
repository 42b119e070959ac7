package me.samuel98.dev.ExperienceTome;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import me.samuel98.dev.ExperienceTome.Enchants.HoldingEnchantment;
import me.samuel98.dev.ExperienceTome.Executors.ETExecutor;
import me.samuel98.dev.ExperienceTome.Listeners.InteractListener;
import me.samuel98.dev.ExperienceTome.Listeners.ItemListener;
import me.samuel98.dev.ExperienceTome.Utilities.CooldownManager;
import me.samuel98.dev.ExperienceTome.Utilities.CustomLoggerModified;
import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;
import me.samuel98.dev.ExperienceTome.Utilities.UUIDFetcher;
import me.samuel98.dev.ExperienceTome.Utilities.UpdateChecker;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It owns the cooldown manager, the update checker, the logger and the holding
 * enchantment, and it builds every tome and holding book item.
 */
public final class ExperienceTome extends JavaPlugin {

    //Reference to the plugin instance.
    private static ExperienceTome instance;

    //Manager to get easy access.
    private PluginManager manager;

    //UpdateChecker instance to get quick access to our results.
    private UpdateChecker updateChecker;

    private CustomLoggerModified log;

    //Our cooldown manager for tome of experience item usage.
    private CooldownManager tomeCooldownManager;

    private HoldingEnchantment holdingEnchantment;

    /*
    OnEnable method, start of the plugin to register items.
     */
    @Override
    public void onEnable() {
        // Set before anything else, so getInstance already returns this plugin while the rest of
        // onEnable runs. Before the first enable it returns null.
        instance = this;
        this.manager = getServer().getPluginManager();
        this.log = new CustomLoggerModified(this);
        this.updateChecker = new UpdateChecker(this, 76272);
        tomeCooldownManager = new CooldownManager(5); //5 is the cooldown time.
        // getCommand returns null when the command is not declared in plugin.yml, which would
        // throw here and stop enabling.
        getCommand("experiencetome").setExecutor(new ETExecutor(this));
        getCommand("experiencetome").setTabCompleter(new ETExecutor(this));
        getManager().registerEvents(new InteractListener(this), this);
        getManager().registerEvents(new ItemListener(this), this);
        // Must be created before registerRecipes, because createHoldingBook puts this enchantment
        // on the holding book results.
        this.holdingEnchantment = new HoldingEnchantment();
        registerEnchantment(holdingEnchantment);
        registerRecipes();
        checkUpdates();
    }

    /**
     * Removes the holding enchantment from Enchantment's static byKey and byName maps, so a later
     * enable in the same JVM can register it again. Registration rejects a key or name that is
     * already present. Any reflection failure is swallowed silently.
     */
    @Override
    public void onDisable() {
        //Try and unregister the holding enchantment.
        try {
            //Unregister from the keyEnchantment mapping system.
            Field keyField = Enchantment.class.getDeclaredField("byKey");
            keyField.setAccessible(true);
            HashMap<NamespacedKey, Enchantment> byKey = (HashMap<NamespacedKey, Enchantment>) keyField.get(null);

            if (byKey.containsKey(holdingEnchantment.getKey())) {
                byKey.remove(holdingEnchantment.getKey());
            }

            //Unregister from the nameEnchantment mapping system.
            Field nameField = Enchantment.class.getDeclaredField("byName");
            nameField.setAccessible(true);
            HashMap<String, Enchantment> byName = (HashMap<String, Enchantment>) nameField.get(null);

            if (byName.containsKey(holdingEnchantment.getName())) {
                byName.remove(holdingEnchantment.getName());
            }
        } catch (Exception ignored) {}
    }

    public PluginManager getManager() {
        return manager;
    }

    //Fetch the CustomLoggerModified instance.
    public CustomLoggerModified getLog() {
        return log;
    }

    //We use this to fetch our results.
    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public HoldingEnchantment getHoldingEnchantment() {
        return holdingEnchantment;
    }

    public CooldownManager getTomeCooldownManager() {
        return tomeCooldownManager;
    }

    /*
    This method is called internally to add all of our recipes to the server.
     */
    private void registerRecipes() {
        //Create the tome item and the recipe.
        NamespacedKey tomeKey = new NamespacedKey(this, "experience_tome");
        // The result is built once, here at registration. Its random uuid and zero exp_stored are
        // part of this recipe's fixed output.
        ShapedRecipe recipe = new ShapedRecipe(tomeKey, createTome());

        recipe.shape(
                "GLG",
                "EBE",
                "GLG");
        // Recipes that share this group string are grouped together in the recipe book.
        recipe.setGroup("ExperienceTome");
        recipe.setIngredient('G', Material.GLASS_BOTTLE);
        recipe.setIngredient('L', Material.LAPIS_LAZULI);
        recipe.setIngredient('E', Material.EMERALD);
        recipe.setIngredient('B', Material.BOOK);
        getServer().addRecipe(recipe);

        //Holding 1 book.
        NamespacedKey holdingKey = new NamespacedKey(this, "holding1_book");
        // The four holding recipes differ only in the side block (lapis, iron, diamond, emerald).
        // The level passed matches the key suffix.
        ShapedRecipe holdingRecipe = new ShapedRecipe(holdingKey, createHoldingBook(1));

        holdingRecipe.shape(
                "GGG",
                "LBL",
                "GGG");
        holdingRecipe.setIngredient('G', Material.GLASS_BOTTLE);
        holdingRecipe.setIngredient('L', Material.LAPIS_BLOCK);
        holdingRecipe.setIngredient('B', Material.BOOK);
        holdingRecipe.setGroup("ExperienceTome");
        getServer().addRecipe(holdingRecipe);

        //Holding 2 book.
        NamespacedKey holding2Key = new NamespacedKey(this, "holding2_book");
        ShapedRecipe holding2Recipe = new ShapedRecipe(holding2Key, createHoldingBook(2));

        holding2Recipe.shape(
                "GGG",
                "IBI",
                "GGG");
        holding2Recipe.setIngredient('G', Material.GLASS_BOTTLE);
        holding2Recipe.setIngredient('I', Material.IRON_BLOCK);
        holding2Recipe.setIngredient('B', Material.BOOK);
        holding2Recipe.setGroup("ExperienceTome");
        getServer().addRecipe(holding2Recipe);

        //Holding 3 book.
        NamespacedKey holding3Key = new NamespacedKey(this, "holding3_book");
        ShapedRecipe holding3Recipe = new ShapedRecipe(holding3Key, createHoldingBook(3));

        holding3Recipe.shape(
                "GGG",
                "DBD",
                "GGG");
        holding3Recipe.setIngredient('G', Material.GLASS_BOTTLE);
        holding3Recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        holding3Recipe.setIngredient('B', Material.BOOK);
        holding3Recipe.setGroup("ExperienceTome");
        getServer().addRecipe(holding3Recipe);

        //Holding 4 book.
        NamespacedKey holding4Key = new NamespacedKey(this, "holding4_book");
        ShapedRecipe holding4Recipe = new ShapedRecipe(holding4Key, createHoldingBook(4));

        holding4Recipe.shape(
                "GGG",
                "EBE",
                "GGG");
        holding4Recipe.setIngredient('G', Material.GLASS_BOTTLE);
        holding4Recipe.setIngredient('E', Material.EMERALD_BLOCK);
        holding4Recipe.setIngredient('B', Material.BOOK);
        holding4Recipe.setGroup("ExperienceTome");
        getServer().addRecipe(holding4Recipe);

        //Create our upgrade recipe for people who held the old tome.
        NamespacedKey upgradedTomeKey = new NamespacedKey(this, "enchanted_tome");

        //Create an itemstack based upon our tome of experience.
        ItemStack tomeUp = createTome();

        //Get and override the lore.
        ItemMeta upgradeMeta = tomeUp.getItemMeta();
        // Asserts only run with -ea. Without it, a null meta fails on the next line instead.
        assert upgradeMeta != null;
        upgradeMeta.setLore(null);
        upgradeMeta.setLore(Collections.singletonList("Your item will be carried over on crafting."));

        //Set, and we should now have our updater item.
        tomeUp.setItemMeta(upgradeMeta);

        ShapelessRecipe upgradeTomeRecipe = new ShapelessRecipe(upgradedTomeKey, tomeUp);
        upgradeTomeRecipe.addIngredient(1, Material.ENCHANTED_BOOK);
        upgradeTomeRecipe.addIngredient(1, Material.WRITTEN_BOOK);

        getServer().addRecipe(upgradeTomeRecipe);
    }

    public ItemStack createTome() {
        // The lore order matters. Index 0 is the description and index 4 is the "Experience: X /
        // MAX (P%) - N Levels" line, and isTome and updateTomeFromLore find old tomes by those
        // positions.
        ItemStack tome = createItem(Material.WRITTEN_BOOK, 1, "&eTome of Experience", Arrays.asList("&aStores experience within its pages.",
                "&7Use to store experience in the tome.", "&6Use while sneaking to retrieve stored experience.",
                "&4Do not lose, it contains your experience.", "&7Experience: 0 / "
                + ExperienceManager.formatNumber(ExperienceManager.getMaxExperience(new ItemStack(Material.WRITTEN_BOOK, 1))) + " (0.0%) - 0 Levels"));

        //Get book meta and clear its author and title.
        BookMeta bmeta = (BookMeta) tome.getItemMeta();
        assert bmeta != null;
        bmeta.setAuthor(null);
        bmeta.setTitle(null);
        bmeta.setGeneration(BookMeta.Generation.ORIGINAL);

        //Create our unique ID and our persistent data id.
        String uniqueID = UUID.randomUUID().toString().replaceAll("-", "");
        // These keys live in this plugin's namespace. exp_stored is INTEGER and uuid is STRING,
        // and isTome and needsUpgrading look for exactly these types.
        PersistentDataContainer data = bmeta.getPersistentDataContainer();
        data.set(new NamespacedKey(this, "exp_stored"), PersistentDataType.INTEGER, 0);
        data.set(new NamespacedKey(this, "uuid"), PersistentDataType.STRING, uniqueID);

        //Create and return item.
        tome.setItemMeta(bmeta);

        return tome;
    }

    //Create a holding book item.
    public ItemStack createHoldingBook(int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, 1);

        //Make sure level is between 1-4.
        if (level < 1 || level > 4) {
            // Out-of-range levels fall back to 1 without an error, so 0 or 5 both give "Holding
            // I".
            level = 1;
        }

        //Apply the holding enchantment.
        book.addUnsafeEnchantment(this.getHoldingEnchantment(), level);
        // Meta is fetched after the enchantment is added. getItemMeta returns a copy, so a copy
        // taken earlier would drop the enchantment on setItemMeta.
        ItemMeta meta = book.getItemMeta();
        assert meta != null;
        meta.setLore(getLog().colourList(Collections.singletonList("&7Holding " + IntegerToRomanNumeral(level))));
        meta.setDisplayName(getLog().colour("&eEnchanted Book"));
        meta.setLocalizedName("Holding Book");
        book.setItemMeta(meta);

        return book;
    }

    //Method to check if a item is a tome, defaults to false.
    public boolean isTome(ItemStack item) {
        // Checks in order: written book, stripped display name "Tome of Experience"
        // (case-insensitive), and present lore. A newer tome is then recognised by its exp_stored
        // key. An older one needs five lore lines, and is recognised by its fifth starting
        // "Experience: " or its first matching the description.
        if (item == null) return false;
        if (!item.getType().equals(Material.WRITTEN_BOOK)) return false;
        if (!item.hasItemMeta()) return false;

        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta == null) return false;
        if (!itemMeta.hasDisplayName()) return false;

        //Check if it's a tome of experience.
        if (!getLog().strip(itemMeta.getDisplayName()).equalsIgnoreCase("Tome of Experience")) return false;

        //up to this part we know the name and item match, so check data.
        if (!itemMeta.hasLore()) return false;

        //For new Tomes.
        if (itemMeta.getPersistentDataContainer().has(new NamespacedKey(this, "exp_stored"), PersistentDataType.INTEGER)) return true;

        //For older tomes, which carry five lore lines.
        if (Objects.requireNonNull(itemMeta.getLore()).size() < 5) return false;
        if (getLog().strip(Objects.requireNonNull(itemMeta.getLore()).get(4)).startsWith("Experience: ")) return true;

        //If desc matches, then return true.
        return getLog().strip(Objects.requireNonNull(itemMeta.getLore()).get(0)).startsWith("Stores experience within its pages.");
    }

    //Check if a item needs upgrading or not, defaults to false.
    public boolean needsUpgrading(ItemStack tome) {
        // True when either key is missing, so a tome with exp_stored but no uuid still needs
        // upgrading. Non-tomes always give false.
        if (!isTome(tome)) return false;
        ItemMeta meta = tome.getItemMeta();
        if (meta == null) return false;

        //Check if doesn't have both of the keys, return true.
        PersistentDataContainer data = meta.getPersistentDataContainer();
        boolean needsUpdating = false;

        if (!data.has(new NamespacedKey(this, "exp_stored"), PersistentDataType.INTEGER)) {
            needsUpdating = true;
        } else if (!data.has(new NamespacedKey(this, "uuid"), PersistentDataType.STRING)) {
            needsUpdating = true;
        }

        return needsUpdating;
    }

    //If it has lore, and needs upgrading!
    public ItemStack updateTomeFromLore(ItemStack tome) {
        // Returns null for non-tomes and for lore shorter than five lines. Otherwise it changes
        // the stack passed in and returns that same stack.
        if (!isTome(tome)) return null;
        ItemMeta meta = tome.getItemMeta();
        if (meta == null) return null;

        //If it has lore, we're past the build up.
        if (!meta.hasLore() || Objects.requireNonNull(meta.getLore()).size() < 5) {
            //Cannot upgrade the tome.
            return null;
        }

        //Build the tome's data from its lore.
        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Always a new id, with hyphens removed, so 32 hex characters.
        String newUniqueID = UUID.randomUUID().toString().replaceAll("-", "");

        //Fetch experience from the lore.
        int exp = 0;
        // Commas are removed because parseInt does not accept grouping. Example: "Experience:
        // 1,234 / 5,000 (24.7%) - 3 Levels" becomes "1234 / 5000 (24.7%) - 3 Levels".
        String loreExp = getLog().strip(meta.getLore().get(4)).replace("Experience: ", "").replace(",", "");
        // Cuts one character before the last "/", which expects exactly one space there. Example:
        // "/" at index 5 gives substring(0, 4), which is "1234".
        String loreXp = loreExp.substring(0, (loreExp.lastIndexOf("/") - 1));
        exp = Integer.parseInt(loreXp);

        //Set data and update.
        data.set(new NamespacedKey(this, "exp_stored"), PersistentDataType.INTEGER, exp);
        data.set(new NamespacedKey(this, "uuid"), PersistentDataType.STRING, newUniqueID);
        // The data above only reaches the stack here, because the meta is a copy.
        tome.setItemMeta(meta);

        return tome;
    }

    //Utility method to register enchantments.
    public static void registerEnchantment(Enchantment enchantment) {
        try {
            // Bukkit refuses new enchantments unless this static flag is true. Setting it by
            // reflection allows registration after server startup.
            Field f = Enchantment.class.getDeclaredField("acceptingNew");
            f.setAccessible(true);
            f.set(null, true);

            Enchantment.registerEnchantment(enchantment);
        } catch (Exception e) {
            // A failure is only printed and not rethrown, so onEnable carries on.
            e.printStackTrace();
        }
    }

    //Create an item with the given name and lore.
    public ItemStack createItem(Material type, int amount, String displayName, List<String> loreList) {
        ItemStack item = new ItemStack(type, amount);
        ItemMeta meta = item.getItemMeta();
        assert meta != null;
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        meta.setLore(getLog().colourList(loreList));
        // HIDE_ENCHANTS keeps enchantment lines out of the tooltip.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_DESTROYS);

        item.setItemMeta(meta);

        return item;
    }

    //Run the code to fetch response.
    private void checkUpdates() {
        //Begin checking, so when it's ready, we get the result.
        getUpdateChecker().checkUpdate();

        switch(getUpdateChecker().getUpdateResponse()) {
            case UPDATE_FOUND:
                getLog().logInfo("There is a update ready to be downloaded! Current version is "
                        + getUpdateChecker().getCurrentVersion() + ", update is " + getUpdateChecker().getLatestVersion());
                break;
            case LATEST_VERSION:
                getLog().logInfo("No updates found - latest is " + getUpdateChecker().getLatestVersion());
                break;
            case DEV_BUILD:
                getLog().logWarning("You're using a DEV BUILD! This MAY contain bugs! Using " + getUpdateChecker().getCurrentVersion()
                        + ", latest STABLE version is " + getUpdateChecker().getLatestVersion());
                break;
            case API_FAIL:
                getLog().logSevere("Unable to check for updates due to API failure.");
                break;
            case FETCHING:
                getLog().logSevere("Unable to check for updates due to API failure with fetching.");
        }
    }

    /**
     * Returns null when UUIDFetcher throws anything, after printing the stack trace.
     */
    public static UUID getUUID(String name) {
        try {
            return UUIDFetcher.getUUID(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Greedy conversion that uses subtractive pairs. The loops must stay in descending order.
     * Example: 1994 goes through M, CM, XC, IV to give "MCMXCIV". Values outside 1 to 3999 return
     * the text "Invalid Roman Number Value" rather than throwing.
     */
    public static String IntegerToRomanNumeral(int input) {
        if (input < 1 || input > 3999)
            return "Invalid Roman Number Value";

        StringBuilder s = new StringBuilder();
        while (input >= 1000) {
            s.append("M");
            input -= 1000;
        }

        while (input >= 900) {
            s.append("CM");
            input -= 900;
        }

        while (input >= 500) {
            s.append("D");
            input -= 500;
        }

        while (input >= 400) {
            s.append("CD");
            input -= 400;
        }

        while (input >= 100) {
            s.append("C");
            input -= 100;
        }

        while (input >= 90) {
            s.append("XC");
            input -= 90;
        }

        while (input >= 50) {
            s.append("L");
            input -= 50;
        }

        while (input >= 40) {
            s.append("XL");
            input -= 40;
        }

        while (input >= 10) {
            s.append("X");
            input -= 10;
        }

        while (input >= 9) {
            s.append("IX");
            input -= 9;
        }

        while (input >= 5) {
            s.append("V");
            input -= 5;
        }

        while (input >= 4) {
            s.append("IV");
            input -= 4;
        }

        while (input >= 1) {
            s.append("I");
            input -= 1;
        }

        return s.toString();
    }

    //Get instance to use in other classes.
    public static ExperienceTome getInstance() {
        // Null until onEnable has run. It is not cleared on disable.
        return instance;
    }

}
