// Stand-in server console: starts the stand-in Paper server on run/, loads the plug-in and plays it by typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads lines until "stop" or the end of input. A plain line is a console command; the verbs are
 * listed in HELP. After each line it prints what reached the console and each player.
 */
public final class Console {
    private static final String HELP = """
            Lines: <command line> (console command, e.g. builderwand give Steve 3) | join <name> [op] | as <name> <command line>
              tab <name> <partial line> | give <name> <MATERIAL> [amount] | enchant <name> <ENCHANTMENT> <level> | xp <name> <levels>
              gamemode <survival|creative> <name> | hold <name> <slot> | sneak <name> on|off | fill <x1> <y1> <z1> <x2> <y2> <z2> <MATERIAL>
              block <x> <y> <z> | drops | click <name> left|right <x> <y> <z> | slot <name> <n> [right] | wait <ticks>
              inv <name> | menu <name> | help | stop""";

    private final Server server;

    private Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        server.loadPlugin();
        Console console = new Console(server);
        System.out.println(HELP);
        console.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                console.handle(line.strip().split(" +"), line.stripLeading());
            } catch (RuntimeException exception) {
                System.out.println("Cannot do that: " + (exception instanceof IndexOutOfBoundsException ? "too few words (see help)"
                        : exception instanceof NumberFormatException ? "a number was expected, " + exception.getMessage() : exception.getMessage()));
            }
            console.flush();
        }
        server.stop();
    }

    private void handle(String[] w, String line) {
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "help" -> System.out.println(HELP);
            case "join" -> server.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
            case "as" -> server.dispatch(player(w[1]), line.split(" +", 3)[2]);
            case "tab" -> System.out.println(server.tabComplete(player(w[1]), line.split(" +", 3)[2]));
            // The give, gamemode and xp verbs are caught by this switch and never reach dispatch,
            // so they follow this console's word order rather than the game's commands of the same
            // names.
            case "give" -> {
                ItemStack stack = new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                // addItem places whatever fits, so "The inventory is full." can follow a partial
                // give; the game's give command drops the rest beside the player, but here the
                // returned remainder is discarded.
                System.out.println(player(w[1]).getInventory().addItem(stack).isEmpty() ? "Given." : "The inventory is full.");
            }
            case "enchant" -> player(w[1]).getInventory().getItemInMainHand().addUnsafeEnchantment(Enchantment.valueOf(w[2].toUpperCase(Locale.ROOT)), Integer.parseInt(w[3]));
            // Sets the level outright, unlike the game's xp command, which adds experience points.
            case "xp" -> player(w[1]).setLevel(Integer.parseInt(w[2]));
            case "gamemode" -> player(w[2]).setGameMode(GameMode.valueOf(w[1].toUpperCase(Locale.ROOT)));
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "sneak" -> player(w[1]).setSneaking(w[2].equalsIgnoreCase("on"));
            case "fill" -> fill(w);
            case "block" -> System.out.println(describe(server.getWorld().getBlockAt(num(w[1]), num(w[2]), num(w[3]))));
            case "drops" -> {
                List<Item> items = server.getWorld().getDroppedItems();
                if (items.isEmpty()) System.out.println("No items on the ground.");
                items.forEach(item -> System.out.println("  " + describe(item.getItemStack()) + " at " + item.getLocation()));
            }
            case "click" -> server.click(player(w[1]), w[2].equalsIgnoreCase("left"), num(w[3]), num(w[4]), num(w[5]));
            case "slot" -> {
                if (server.clickSlot(player(w[1]), num(w[2]), w.length > 3 && w[3].equalsIgnoreCase("right")) == null) System.out.println("No menu is open.");
            }
            case "wait" -> server.tick(Long.parseLong(w[1]));
            case "inv" -> print(player(w[1]).getInventory());
            case "menu" -> {
                Player player = player(w[1]);
                if (player.getOpenInventory() == null) System.out.println("No menu is open.");
                else {
                    System.out.println("Menu: " + strip(player.getOpenInventory().getTitle()));
                    print(player.getOpenInventory().getTopInventory());
                }
            }
            default -> server.dispatch(server.getConsoleSender(), line);
        }
    }

    private void fill(String[] w) {
        Material material = material(w[7]);
        int x1 = num(w[1]), y1 = num(w[2]), z1 = num(w[3]), x2 = num(w[4]), y2 = num(w[5]), z2 = num(w[6]);
        int count = 0;
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++, count++) server.getWorld().getBlockAt(x, y, z).setType(material);
        System.out.println("Set " + count + " block(s) to " + material + ".");
    }

    private void print(Inventory inventory) {
        ItemStack[] contents = inventory.getContents();
        boolean empty = true;
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] == null) continue;
            empty = false;
            System.out.println("  [" + slot + "] " + describe(contents[slot]));
        }
        if (empty) System.out.println("  (empty)");
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getAmount() + " x " + item.getType());
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) text.append(" \"").append(strip(meta.getDisplayName())).append('"');
        if (meta instanceof Damageable damageable && damageable.getDamage() > 0) text.append(" damage ").append(damageable.getDamage());
        if (!item.getEnchantments().isEmpty()) text.append(' ').append(item.getEnchantments());
        if (meta.hasLore()) text.append(" | ").append(String.join(" | ", meta.getLore().stream().map(Console::strip).toList()));
        return text.toString();
    }

    private static String describe(Block block) {
        String level = block.getBlockData() instanceof Levelled levelled ? " level " + levelled.getLevel() : "";
        return block.getX() + " " + block.getY() + " " + block.getZ() + ": " + block.getType() + level;
    }

    /** Prints, then forgets, what reached the console and each player since the last line. */
    private void flush() {
        server.getConsoleSender().getReceived().forEach(message -> System.out.println("[console] " + strip(message)));
        server.getConsoleSender().getReceived().clear();
        for (Player player : server.getOnlinePlayers()) {
            player.getReceived().forEach(entry -> System.out.println("[" + player.getName() + "] " + strip(entry)));
            player.getReceived().clear();
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name + "; known: " + Arrays.toString(Material.values()));
        return material;
    }

    private static int num(String text) { return Integer.parseInt(text); }

    private static String strip(String text) { return ChatColor.stripColor(text); }
}
