package com.zalrora.builderwand;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in on the stand-in server in a fresh server folder, with Steve (an operator)
 * online, and drives it as players and the console do.
 */
abstract class PluginTest {
    @TempDir
    Path folder;
    Server server;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder.toFile());
        server.loadPlugin();
        steve = server.join("Steve", true);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    Path dataFolder() {
        return folder.resolve("plugins/BuilderWand");
    }

    /** Writes storage.yml with the player's stored counts, then restarts so it is read. */
    void store(Player player, Map<Material, Integer> amounts) throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        amounts.forEach((material, amount) -> yaml.set("players." + player.getUniqueId() + "." + material.name(), amount));
        yaml.save(dataFolder().resolve("storage.yml").toFile());
        restart();
        set("auto-store-items", true);
    }

    int stored(Material material) {
        return YamlConfiguration.loadConfiguration(dataFolder().resolve("storage.yml").toFile()).getInt("players." + steve.getUniqueId() + "." + material.name());
    }

    void set(String path, Object value) {
        server.getPlugin().getConfig().set(path, value);
    }

    /** Runs a command line, then returns what the sender was told, colour codes stripped. */
    List<String> run(CommandSender sender, String line) {
        said(sender);
        server.dispatch(sender, line);
        return said(sender);
    }

    /** What reached the sender since the last call ("chat: ..." etc. for a player), then forgets it. */
    List<String> said(CommandSender sender) {
        List<String> log = sender instanceof Player player ? player.getReceived() : server.getConsoleSender().getReceived();
        List<String> lines = new ArrayList<>(log.stream().map(ChatColor::stripColor).toList());
        log.clear();
        return lines;
    }

    ItemStack give(Player player, Material material, int amount) {
        ItemStack stack = new ItemStack(material, amount);
        player.getInventory().addItem(stack);
        return stack;
    }

    /** Gives a wand of the tier through the give command and returns the stack in the inventory. */
    ItemStack wand(Player player, int tier) {
        server.dispatch(server.getConsoleSender(), "bw give " + player.getName() + " " + tier);
        return firstWand(player);
    }

    ItemStack firstWand(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType().name().endsWith("_AXE") && item.hasItemMeta()) return item;
        }
        return null;
    }

    String lore(ItemStack item) {
        return ChatColor.stripColor(String.join(" | ", item.getItemMeta().getLore()));
    }

    int damage(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material material) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) server.getWorld().getBlockAt(x, y, z).setType(material);
    }

    Material at(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z).getType();
    }

    long count(Player player, Material material) {
        long total = 0;
        for (ItemStack item : player.getInventory().getContents()) if (item != null && item.getType() == material) total += item.getAmount();
        return total;
    }

    /** Left-clicks one corner and right-clicks the other with the held wand; the Actions menu opens. */
    void select(Player player, int x1, int y1, int z1, int x2, int y2, int z2) {
        server.click(player, true, x1, y1, z1);
        server.click(player, false, x2, y2, z2);
    }

    void slot(Player player, int slot) {
        server.clickSlot(player, slot, false);
    }

    String title(Player player) {
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTitle();
    }

    /** The selection's Actions menu, then the named action's button, then one tick for the task. */
    void act(Player player, int button) {
        slot(player, button);
        server.tick(1);
    }
}
