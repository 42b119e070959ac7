// Console of the stand-in server; not a real Minecraft server. It starts the web stand-in, loads the
// plug-in's jar as a Spigot server would, and turns the lines read from standard input into the
// commands, clicks and crafting of the console and the online players Steve (op) and Alex.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    private static final String USAGE = "Usage: console <command> | <player> /<command> | <player> tab <command>"
            + " | <player> click <ACTION> [sneak] [off-hand] | <player> craft <recipe> [shift]"
            + " | <player> take <ANVIL|GRINDSTONE|MERCHANT> | <player> give <MATERIAL> [amount]"
            + " | <player> xp <levels> | <player> swap | <player> show | stop";

    private final Server server = new Server();
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        WebStandIn web = new WebStandIn();
        web.start();
        Console console = new Console();
        console.server.setOutput(System.out::println);
        console.server.addPlayer("Steve", web.uuidOf("Steve"), true);
        console.server.addPlayer("Alex", web.uuidOf("Alex"), false);
        URL jar = new File(args.length > 0 ? args[0] : "ExperienceTome/target/ExperienceTome.jar").toURI().toURL();
        console.plugin = console.server.load(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()));
        console.server.enable();
        System.out.println("Ready. " + USAGE);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                if (!line.isBlank() && !console.handle(line.stripLeading())) {
                    System.out.println(USAGE);
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e + ". " + USAGE);
            }
        }
        console.server.disable();
        web.stop();
    }

    // False for a line it cannot read.
    private boolean handle(String line) {
        String[] words = line.split(" +", 3);
        if (words[0].equalsIgnoreCase("console") && words.length > 1) {
            return run(server.getConsoleSender(), line.substring(words[0].length()).trim());
        }
        Player player = server.getPlayerExact(words[0]);
        if (player == null || words.length < 2) {
            return false;
        }
        String rest = words.length > 2 ? words[2] : "";
        List<String> options = Arrays.asList(rest.trim().toLowerCase(Locale.ROOT).split(" +"));
        if (words[1].startsWith("/")) {
            return run(player, line.substring(line.indexOf('/') + 1));
        }
        switch (words[1].toLowerCase(Locale.ROOT)) {
            case "tab":
                System.out.println("[" + player.getName() + "] completions: " + server.tabComplete(player, rest));
                return true;
            case "click":
                player.setSneaking(options.contains("sneak"));
                boolean cancelled = server.interact(player, Action.valueOf(options.get(0).toUpperCase(Locale.ROOT)),
                        options.contains("off-hand")).isCancelled();
                player.setSneaking(false);
                System.out.println("[" + player.getName() + "] click " + (cancelled ? "cancelled" : "passed"));
                return true;
            case "craft":
                Recipe recipe = server.getRecipe(new NamespacedKey(plugin, options.get(0)));
                if (recipe == null) {
                    return false;
                }
                boolean refused = server.craft(player, recipe, options.contains("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT).isCancelled();
                System.out.println("[" + player.getName() + "] craft " + (refused ? "refused" : "done"));
                return true;
            case "take":
                boolean denied = server.takeResult(player, InventoryType.valueOf(options.get(0).toUpperCase(Locale.ROOT))).isCancelled();
                System.out.println("[" + player.getName() + "] " + (denied ? "result refused" : "result taken"));
                return true;
            case "give":
                int amount = options.size() > 1 ? Integer.parseInt(options.get(1)) : 1;
                player.getInventory().addItem(new ItemStack(Material.valueOf(options.get(0).toUpperCase(Locale.ROOT)), amount));
                return true;
            case "xp":
                player.setLevel(player.getLevel() + Integer.parseInt(options.get(0)));
                return true;
            // A real server fires PlayerSwapHandItemsEvent, which listeners may cancel; this swaps
            // at once, so no listener sees it.
            case "swap":
                ItemStack main = player.getInventory().getItem(0);
                ItemStack off = player.getInventory().getItemInOffHand();
                player.getInventory().setItemInMainHand(off.getType() == Material.AIR ? null : off);
                player.getInventory().setItemInOffHand(main);
                return true;
            case "show":
                show(player);
                return true;
            default:
                return false;
        }
    }

    private boolean run(org.bukkit.command.CommandSender sender, String command) {
        if (!server.dispatchCommand(sender, command)) {
            // A real Spigot server sends its unknown-command message to the sender; here it goes
            // to standard output, and the line still counts as read.
            System.out.println("Unknown command: " + command);
        }
        return true;
    }

    private void show(Player player) {
        System.out.printf("[%s] level %d, progress %.3f, total experience %d%n", player.getName(), player.getLevel(),
                player.getExp(), player.getTotalExperience());
        List<String> slots = new ArrayList<>();
        ItemStack[] storage = player.getInventory().getContents();
        for (int i = 0; i < storage.length; i++) {
            if (storage[i] != null) {
                slots.add("slot " + i + ": " + describe(storage[i]));
            }
        }
        if (player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            slots.add("off hand: " + describe(player.getInventory().getItemInOffHand()));
        }
        slots.forEach(slot -> System.out.println("[" + player.getName() + "] " + slot));
    }

    private String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && item.hasItemMeta()) {
            text.append(meta.hasDisplayName() ? ", name " + ChatColor.stripColor(meta.getDisplayName()) : "");
            text.append(meta.hasLore() ? ", lore " + ChatColor.stripColor(String.join(" | ", meta.getLore())) : "");
            item.getEnchantments().forEach((enchantment, level) -> text.append(", enchantment ").append(enchantment.getName()).append(" ").append(level));
            meta.getPersistentDataContainer().getValues().forEach((key, value) -> text.append(", ").append(key).append("=").append(value));
        }
        return text.toString();
    }
}
