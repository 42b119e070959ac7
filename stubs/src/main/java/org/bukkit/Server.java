// Stand-in of a Spigot server for building and running ExperienceTome; not the real server. It loads one
// plug-in from its plugin.yml, keeps its commands, permission defaults, recipes and online players, and
// turns commands, clicks and crafting into calls and events as the server would.
package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private Consumer<String> output = line -> { };
    private JavaPlugin plugin;

    // Reads plugin.yml from the loader, creates the main class and declares its commands and permissions.
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        description.getCommands().forEach((name, fields) -> {
            Command command = new Command();
            commands.put(name.toLowerCase(Locale.ROOT), command);
            Object aliases = fields == null ? null : fields.get("aliases");
            for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null
                    ? List.of() : List.of(aliases)) {
                commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), command);
            }
        });
        description.getPermissions().forEach((node, fields) -> permissionDefaults.put(node.toLowerCase(Locale.ROOT),
                fields == null || fields.get("default") == null ? "op" : String.valueOf(fields.get("default"))));
        return plugin;
    }

    public void enable() {
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    // The default plugin.yml declares for the node, or null.
    public String getPermissionDefault(String node) {
        return permissionDefaults.get(node.toLowerCase(Locale.ROOT));
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public Player addPlayer(String name, UUID uuid, boolean op) {
        Player player = new Player(this, name, uuid, op);
        players.put(uuid, player);
        return player;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    // Where the stand-in shows what players and the console are sent.
    public void print(String line) {
        output.accept(line);
    }

    // A command line without its slash; false when no command has that name or alias.
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    // A partly typed command line; a trailing space starts an empty last word.
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = getPluginCommand(words[0]);
        return command == null ? new ArrayList<>() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // A click with the item in that hand; PHYSICAL has no hand.
    public PlayerInteractEvent interact(Player player, Action action, boolean offHand) {
        ItemStack item = offHand ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
        EquipmentSlot hand = action == Action.PHYSICAL ? null : offHand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, item.getType() == Material.AIR ? null : item, hand);
        pluginManager.callEvent(event);
        return event;
    }

    // Crafts a recipe in a crafting table, each ingredient taken from the player's storage when it holds
    // one of that material, else a new plain item. A craft not cancelled uses them up and gives the result.
    public CraftItemEvent craft(Player player, Recipe recipe, ClickType click) {
        Inventory grid = new Inventory(InventoryType.WORKBENCH, 10);
        grid.setItem(0, recipe.getResult());
        List<ItemStack> taken = new ArrayList<>();
        List<Material> matrix = recipe.getMatrix();
        for (int i = 0; i < matrix.size(); i++) {
            if (matrix.get(i) != null) {
                grid.setItem(i + 1, take(player, matrix.get(i), taken));
            }
        }
        CraftItemEvent event = new CraftItemEvent(recipe, player, grid, click);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            ItemStack[] storage = player.getInventory().getContents();
            for (int i = 0; i < storage.length; i++) {
                if (taken.contains(storage[i])) {
                    player.getInventory().setItem(i, null);
                }
            }
            player.getInventory().addItem(event.getCurrentItem());
        }
        return event;
    }

    private ItemStack take(Player player, Material material, List<ItemStack> taken) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material && !taken.contains(item)) {
                taken.add(item);
                return item;
            }
        }
        return new ItemStack(material, 1);
    }

    // The held item goes into the first slot of such an inventory, a copy into its result slot, and the
    // player clicks the result.
    public InventoryClickEvent takeResult(Player player, InventoryType type) {
        Inventory open = new Inventory(type, 3);
        ItemStack held = player.getInventory().getItemInMainHand();
        open.setItem(0, held);
        open.setItem(2, held.clone());
        InventoryClickEvent event = new InventoryClickEvent(player, open, open, InventoryType.SlotType.RESULT, 2, ClickType.LEFT);
        pluginManager.callEvent(event);
        return event;
    }
}
