// Stand-in of the Paper API, and the stand-in server itself: it loads the plug-in from plugin.yml as Paper does, lets players join,
// routes commands, clicks and menu clicks, and advances scheduler ticks. No networking, rendering, crafting-table
// matching or vanilla game rules.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final File folder;
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    /** Starts on a server folder; the plug-in's data folder is plugins/<name>/ under it. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public boolean addRecipe(Recipe recipe) { return recipes.putIfAbsent(recipe.getKey(), recipe) == null; }
    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
    /** The one world. */
    public World getWorld() { return world; }
    public JavaPlugin getPlugin() { return plugin; }

    /**
     * Reads plugin.yml from the class path, registers its commands, creates the main class and
     * enables it. An exception in onEnable is logged and the plug-in disabled.
     */
    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            description = new PluginDescriptionFile(new Yaml().load(in));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()));
        description.getCommands().forEach((name, section) -> {
            List<String> aliases = PluginDescriptionFile.aliases(section);
            PluginCommand command = new PluginCommand(section == null ? null : (String) section.get("usage"));
            commands.put(name.toLowerCase(Locale.ROOT), command);
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        });
        log("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.onEnable();
        } catch (Throwable error) {
            log("Error occurred while enabling " + description.getName() + ": " + error);
            error.printStackTrace();
            stop();
        }
        return plugin;
    }

    /** Disables the plug-in: onDisable runs, its listeners and tasks are dropped. */
    public void stop() {
        if (plugin == null) return;
        log("Disabling " + description.getName());
        plugin.onDisable();
        pluginManager.clear();
        commands.clear();
        plugin = null;
    }

    /** Used by the plug-in's getCommand: null when plugin.yml does not declare it. */
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Permission defaults from plugin.yml: true, false, op, not op; an undeclared node is op only. */
    public boolean permissionDefault(String node, boolean op) {
        String value = description == null ? null : description.permissionDefault(node);
        if (value == null) return op;
        return switch (value.toLowerCase(Locale.ROOT).replace("_", " ")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    /** A player joins in survival with no XP and an empty inventory holding slot 0. */
    public Player join(String name, boolean op) {
        Player player = new Player(this, name, op, new Location(world, 0.5, 64, 0.5));
        players.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }

    /** Runs a command line ("builderwand give Steve 3", a leading / allowed) for the sender. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partial line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A click on a block, as the game delivers it: the main hand with the held item. */
    public PlayerInteractEvent click(Player player, boolean left, int x, int y, int z) {
        ItemStack held = player.getInventory().getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                held.getType().isAir() ? null : held, world.getBlockAt(x, y, z), EquipmentSlot.HAND);
        pluginManager.callEvent(event);
        return event;
    }

    /** A click on a raw slot of the open view; null when no menu is open. */
    public InventoryClickEvent clickSlot(Player player, int rawSlot, boolean right) {
        InventoryView view = player.getOpenInventory();
        if (view == null) return null;
        InventoryClickEvent event = new InventoryClickEvent(player, view, rawSlot, right);
        pluginManager.callEvent(event);
        return event;
    }

    /** Advances the scheduler by the given ticks. */
    public void tick(long ticks) { scheduler.tick(ticks); }

    private void log(String line) { System.out.println("[Server] " + line); }
}
