/*
 * Handles the /etome command and its tab completion for a plugin whose tome items hold stored
 * experience, routing each call by its first argument to help, info, spawn or NBT-inspection
 * logic. Both entry points read the fixed sub-command and tier lists built in the constructor, and
 * all messaging, colouring and permission checks go through the plugin's log helper. Spawning
 * builds an item with plugin.createTome(), adds the holding enchantment for tiers above zero,
 * refreshes its lore and then hands it over. The nbt branch reads the tome's persistent data and
 * writes the refreshed item back into the player's main hand.
 */
package me.samuel98.dev.ExperienceTome.Executors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import me.samuel98.dev.ExperienceTome.ExperienceTome;
import me.samuel98.dev.ExperienceTome.Utilities.ExperienceManager;
import me.samuel98.dev.ExperienceTome.Utilities.TitlesActionBarAPI;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ETExecutor implements TabExecutor {

    /**
     * Plugin instance that supplies the log helper, the server, the tome factory and the namespace
     * for persistent-data keys.
     */
    private final ExperienceTome plugin;
    /**
     * Kept in upper case because onCommand upper-cases the typed sub-command before the contains
     * check, so "spawn" and "SPAWN" both match.
     */
    private final List<String> subCommands;
    /**
     * Tier names double as permission suffixes and as enchantment levels: the digits after "TIER"
     * become the level.
     */
    private final List<String> tiers;

    public ETExecutor(ExperienceTome plugin) {
        this.plugin = plugin;
        this.subCommands = Arrays.asList("HELP", "INFO", "SPAWN", "NBT");
        this.tiers = Arrays.asList("TIER0", "TIER1", "TIER2", "TIER3", "TIER4");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Returns full candidate lists whatever the user has partly typed, since no prefix
        // filtering is done here.
        if (args.length == 0) { // No args
            return new ArrayList<>();
        } else if (args.length == 1) { // 1 arg
            return plugin.getLog().convertList(subCommands);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("spawn")) {
            return plugin.getLog().convertList(tiers);
        } else if (args.length == 3 && args[0].equalsIgnoreCase("spawn")) {
            // Only online players are offered, matching the spawn branch, which refuses offline
            // targets.
            ArrayList<String> onlinePlayersName = new ArrayList<>(plugin.getServer().getOnlinePlayers().size());
            for (Player oPlayer : plugin.getServer().getOnlinePlayers()) {
                onlinePlayersName.add(oPlayer.getName());
            }
            return onlinePlayersName;
        }
        return new ArrayList<>();
    }

    /**
     * Every path returns true, so Bukkit never prints the plugin.yml usage text; each error case
     * sends its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            plugin.getLog().sendFormattedMessage(sender, "&cYou must provide the sub-command to execute.");
            plugin.getLog().sendFormattedMessage(sender, "&3Sub-Commands: &6" + plugin.getLog().formatList(true, subCommands));
            return (true);
        } else {
            // Trimming and upper-casing first lets " nbt" or "Nbt" match the upper-case list and
            // the equalsIgnoreCase checks below.
            String subCommand = args[0].trim().toUpperCase();
            if (!(subCommands.contains(subCommand))) {
                plugin.getLog().sendFormattedMessage(sender, "&cThe sub-command you provided was incorrect.");
                plugin.getLog().sendFormattedMessage(sender, "&3Sub-Commands: &6" + plugin.getLog().formatList(true, subCommands));
                return (true);
            }

            if (subCommand.equalsIgnoreCase("Help")) {
                if (!(plugin.getLog().checkPermission(sender, "experiencetome.help"))) {
                    plugin.getLog().sendFormattedMessage(sender, "&cYou have insufficient permissions to perform that.");
                    return (true);
                }
                plugin.getLog().sendPlainMessage(sender, "&3" + plugin.getLog().fullLine());
                plugin.getLog().sendPlainMessage(sender, "&3-- &6" + plugin.getLog().getInfo("Name") + " Help");
                plugin.getLog().sendPlainMessage(sender, "&3" + plugin.getLog().fullLine());
                plugin.getLog().sendPlainMessage(sender, "&3-- &b● &e/etome help - &7Displays the command usage.");
                plugin.getLog().sendPlainMessage(sender, "&3-- &b● &e/etome info - &7Displays the plugins info.");
                plugin.getLog().sendPlainMessage(sender, "&3-- &b● &e/etome spawn - &7Spawns a Tome of Experience.");
                plugin.getLog().sendPlainMessage(sender, "&3-- &b● &e/etome spawn [tier] - &7Spawns a [tier] Tome of Experience.");
                plugin.getLog().sendPlainMessage(sender, "&3-- &b● &e/etome spawn [tier] [player] - &7Spawns a [tier] Tome of Experience for player.");
                plugin.getLog().sendPlainMessage(sender, "&3-- &b● &e/etome nbt - &7Lookup the actual NBT Tag values of a Tome.");
                plugin.getLog().sendPlainMessage(sender, "&3" + plugin.getLog().fullLine());
                return (true);
            }

            if (subCommand.equalsIgnoreCase("Info")) {
                if (!(plugin.getLog().checkPermission(sender, "experiencetome.info"))) {
                    plugin.getLog().sendFormattedMessage(sender, "&cYou have insufficient permissions to perform that.");
                    return (true);
                }

                // Players get the plugin name and version as an on-screen title; other senders,
                // such as the console, get the same details as chat lines.
                if (sender instanceof Player) {
                    String title = plugin.getLog().colour("&b" + plugin.getLog().getInfo("NAME") + " v" + plugin.getLog().getInfo("VERSION"));
                    String subtitle = plugin.getLog().colour("&7by " + plugin.getLog().getInfo("AUTHOR") + " | Help | /etome help");

                    // Sent both through the helper API and the Bukkit API
                    TitlesActionBarAPI.sendTitle((Player) sender, 15, 100, 15, title, subtitle);
                    ((Player) sender).sendTitle(title, subtitle, 15, 100, 15);
                    return(true);
                } else {
                    plugin.getLog().sendPlainMessage(sender, "&3" + plugin.getLog().fullLine());
                    plugin.getLog().sendPlainMessage(sender, "&3-- &6" + plugin.getLog().getInfo("Name") + " Information");
                    plugin.getLog().sendPlainMessage(sender, "&3" + plugin.getLog().fullLine());
                    plugin.getLog().sendPlainMessage(sender, "&3-- &b● &eVersion: &7" + plugin.getLog().getInfo("Version"));
                    plugin.getLog().sendPlainMessage(sender, "&3-- &b● &eAuthors: &7" + plugin.getLog().getInfo("Author"));
                    plugin.getLog().sendPlainMessage(sender, "&3-- &b● &eWebsite: &7" + plugin.getLog().getInfo("Website"));
                    String desc = plugin.getLog().getInfo("Description");
                    // Keeps at most 33 characters and always appends "...": a 50-character
                    // description shows its first 33 characters, while a 10-character one is shown
                    // whole, still followed by "...".
                    plugin.getLog().sendPlainMessage(sender, "&3-- &b● &eDescription: &7" + desc.substring(0, Math.min(desc.length(), 33)) + "...");
                    plugin.getLog().sendPlainMessage(sender, "&3" + plugin.getLog().fullLine());
                }
                return (true);
            }

            if (subCommand.equalsIgnoreCase("Spawn")) {
                if (!(plugin.getLog().checkPermission(sender, "experiencetome.spawn"))) {
                    plugin.getLog().sendFormattedMessage(sender, "&cYou have insufficient permissions to perform that.");
                    return (true);
                }

                // One or two arguments means the sender spawns a tome for themselves; three means
                // another player gets it. Any other count sends nothing and falls through to the
                // final return true.
                if (args.length == 1 || args.length == 2) {
                    if (!(sender instanceof Player)) {
                        plugin.getLog().sendFormattedMessage(sender, "&cThis command can only be run by players, which is due to the necessity of inventories.");
                        return (true);
                    }
                    Player player = (Player) sender;

                    // addItem's leftover return value is ignored below, so without this check a
                    // tome would silently fail to arrive in a full inventory.
                    if (player.getInventory().firstEmpty() == -1) {
                        plugin.getLog().sendFormattedMessage(player, "&cYou're inventory is full. Can't spawn tome.");
                        return (true);
                    }

                    if (args.length == 1) { // /etome spawn
                        player.getInventory().addItem(plugin.createTome());
                        plugin.getLog().sendFormattedMessage(player, "&aYou're new tome is in your inventory.");
                    } else { // /etome spawn [tier]
                        // Upper-casing here makes the permission node and the replaceAll below use
                        // the same form, e.g. "tier2" becomes "TIER2".
                        String tier = args[1].trim().toUpperCase();
                        if (!(tiers.contains(tier))) {
                            plugin.getLog().sendFormattedMessage(sender, "&cThe tier your entered does not exist.");
                            plugin.getLog().sendFormattedMessage(sender, "&3Valid tiers: &6" + plugin.getLog().formatList(true, tiers));
                            return (true);
                        }

                        // Tier 0 is the plain tome from createTome(), with no enchantment added
                        // and no lore refresh; it needs only experiencetome.spawn.
                        if (tier.equalsIgnoreCase("tier0")) { // Doesn't require permission for just spawning tier 0
                            player.getInventory().addItem(plugin.createTome());
                            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour("&dYou're new &etier 0 &dtome is in your inventory")));
                            return (true);
                        } else {
                            // Builds the node from the upper-cased tier, e.g.
                            // "experiencetome.spawn.TIER3".
                            if (!(plugin.getLog().checkPermission(player, "experiencetome.spawn." + tier))) {
                                plugin.getLog().sendFormattedMessage(sender, "&cYou have insufficient permissions to perform that.");
                                return (true);
                            }

                            ItemStack tome = plugin.createTome();
                            // Stripping "TIER" leaves the digit, so "TIER3" gives enchantment
                            // level 3. addUnsafeEnchantment is used because the level is not
                            // limited to the enchantment's normal maximum.
                            tome.addUnsafeEnchantment(plugin.getHoldingEnchantment(), Integer.parseInt(tier.replaceAll("TIER", "")));
                            // The lore is rebuilt after the enchantment is added, so the displayed
                            // text reflects the tier that was just set.
                            ExperienceManager.refreshTomeLore(tome);

                            player.getInventory().addItem(tome);
                            // Forces the client to redraw the inventory so the new item shows at
                            // once.
                            player.updateInventory();
                            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour("&dYour new &e" + tier + " &dtome is in your inventory.")));
                        }
                    }
                } else if (args.length == 3) { // /etome spawn [tier] [player]

                    // In the give-to-others path, spawn.others is checked before the tier is
                    // validated, and the tier-specific node is checked only later, for tiers above
                    // zero.
                    if (!(plugin.getLog().checkPermission(sender, "experiencetome.spawn.others"))) {
                        plugin.getLog().sendFormattedMessage(sender, "&cYou have insufficient permissions to perform that.");
                        return (true);
                    }

                    String tier = args[1].trim().toUpperCase();
                    if (!(tiers.contains(tier))) {
                        plugin.getLog().sendFormattedMessage(sender, "&cThe tier your entered does not exist.");
                        plugin.getLog().sendFormattedMessage(sender, "&3Valid tiers: &6" + plugin.getLog().formatList(true, tiers));
                        return (true);
                    }

                    // The name is resolved to a UUID through the plugin; a null result means the
                    // name could not be resolved, and the sender gets both a raw and a formatted
                    // error.
                    UUID uuid = ExperienceTome.getUUID(args[2].trim());
                    if (uuid == null) {
                        sender.sendMessage("Invalid UUID ");
                        plugin.getLog().sendFormattedMessage(sender, "&cThe player &e" + args[2].trim() + " &cdoes not exist - please try again.");
                        return (true);
                    }
                    // getPlayer(UUID) looks only among online players, so the isOnline and
                    // getPlayer checks below guard against a null or offline result before the
                    // cast-free use of oplayer.
                    OfflinePlayer offlinePlayer = plugin.getServer().getPlayer(uuid);
                    if (offlinePlayer == null || !offlinePlayer.isOnline() || offlinePlayer.getPlayer() == null) {
                        plugin.getLog().sendFormattedMessage(sender, "&cThe player &e" + args[2].trim() + " &cis offline - please try again.");
                        return (true);
                    }
                    Player oplayer = offlinePlayer.getPlayer();

                    // Checks the recipient's inventory, not the sender's, because the tome goes to
                    // the target.
                    if (oplayer.getInventory().firstEmpty() == -1) {
                        plugin.getLog().sendFormattedMessage(sender, "&cTheir inventory is full. Can't spawn them tome.");
                        return (true);
                    }

                    // As in the self path, tier 0 skips the tier permission; both the recipient
                    // and the sender are told about the gift.
                    if (tier.equalsIgnoreCase("tier0")) { // Doesn't require permission for just spawning tier 0
                        oplayer.getInventory().addItem(plugin.createTome());
                        oplayer.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour("&d" + sender.getName() + " has given you a &e" + tier + " &dTome of Experience.")));
                        plugin.getLog().sendFormattedMessage(sender, "&3Given " + oplayer.getName() + " a " + tier + " Tome of Experience.");
                        return (true);
                    } else {
                        // The tier permission is checked on the sender, who is the one creating
                        // the tome, not on the recipient.
                        if (!(plugin.getLog().checkPermission(sender, "experiencetome.spawn." + tier))) {
                            plugin.getLog().sendFormattedMessage(sender, "&cYou have insufficient permissions to perform that.");
                            return (true);
                        }

                        ItemStack tome = plugin.createTome();
                        // Same level derivation as the self path: "TIER4" gives level 4 of the
                        // holding enchantment.
                        tome.addUnsafeEnchantment(plugin.getHoldingEnchantment(), Integer.parseInt(tier.replaceAll("TIER", "")));
                        ExperienceManager.refreshTomeLore(tome);

                        oplayer.getInventory().addItem(tome);
                        oplayer.updateInventory();
                        oplayer.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(plugin.getLog().colour("&d" + sender.getName() + " has given you a &e" + tier + " &dTome of Experience.")));
                        plugin.getLog().sendFormattedMessage(sender, "&3Given " + oplayer.getName() + " a " + tier + " Tome of Experience.");
                    }
                }
                return (true);
            }

            // Shows the identifier and stored experience a tome carries, and also upgrades the
            // tome when needed and rewrites its lore in the player's hand.
            if (subCommand.equalsIgnoreCase("nbt")) {
                if (!(plugin.getLog().checkPermission(sender, "experiencetome.nbt"))) {
                    plugin.getLog().sendFormattedMessage(sender, "&cYou have insufficient permissions to perform that.");
                    return (true);
                }

                if (!(sender instanceof Player)) {
                    plugin.getLog().sendFormattedMessage(sender, "&cThis command can only be run by players, which is due to the necessity of inventories.");
                    return (true);
                }
                Player player = (Player) sender;

                // A cheap material check comes first, so items that are not written books are
                // rejected before the plugin's tome test.
                if (!(player.getInventory().getItemInMainHand().getType().equals(Material.WRITTEN_BOOK))) {
                    plugin.getLog().sendFormattedMessage(sender, "&cThat command only works to identify the NBT on tomes.");
                    return (true);
                }
                ItemStack item = player.getInventory().getItemInMainHand();

                if (!plugin.isTome(item)) {
                    plugin.getLog().sendFormattedMessage(sender, "&cThat command only works with tome books.");
                    return (true);
                }
                // Older tomes are converted from their lore into persistent data first, so the
                // reads below find the current keys.
                if (plugin.needsUpgrading(item)) {
                    item = plugin.updateTomeFromLore(item);
                }

                ItemMeta itemMeta = item.getItemMeta();
                // The assert only runs when the JVM has assertions enabled; otherwise a null meta
                // would fail on the next line.
                assert itemMeta != null;
                PersistentDataContainer data = itemMeta.getPersistentDataContainer();

                String identifier = data.get(new NamespacedKey(plugin, "uuid"), PersistentDataType.STRING);
                // A tome without the exp_stored key is treated as holding 0 experience.
                int exp = data.getOrDefault(new NamespacedKey(plugin, "exp_stored"), PersistentDataType.INTEGER, 0);
                // A tome with no uuid entry ends the command here without any message or lore
                // refresh.
                if (identifier == null) {
                    return (true);
                }

                player.sendMessage("Identifier: " + identifier);
                // The maximum is taken from the stack still in the main hand, which is the
                // pre-upgrade item whenever updateTomeFromLore ran above.
                player.sendMessage("Experience: " + ExperienceManager.formatNumber(exp) + " / "
                                    + ExperienceManager.formatNumber(
                                            ExperienceManager.getMaxExperience(player.getInventory().getItemInMainHand())));

                // Writing the refreshed, possibly upgraded item back into the main hand makes any
                // upgrade done by this command persist.
                ExperienceManager.refreshTomeLore(item);
                player.getInventory().setItemInMainHand(item);
                player.updateInventory();

                return (true);
            }
        }
        return (true);
    }
}
