/*
 * Handles the builderwand command and its tab completion. With no arguments, a player gets the
 * player menu and anyone else gets version info; otherwise the lowercased first argument picks a
 * subcommand. Storage is handled before the admin check and has its own permission, stats and info
 * pass that check for everyone, and every other subcommand needs builderwand.admin. Subcommands
 * that target a player look them up by exact online name and act on the first wand in that
 * player's inventory, creating a new wand where the subcommand calls for one.
 */
package com.zalrora.builderwand.command;

import com.zalrora.builderwand.BuilderWand;
import com.zalrora.builderwand.gui.GuiManager;
import com.zalrora.builderwand.service.StorageManager;
import com.zalrora.builderwand.util.ConfigManager;
import com.zalrora.builderwand.util.Text;
import com.zalrora.builderwand.wand.WandData;
import com.zalrora.builderwand.wand.WandManager;
import com.zalrora.builderwand.wand.WandStats;
import com.zalrora.builderwand.wand.WandType;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class BuilderWandCommand implements CommandExecutor, TabCompleter {

    /**
     * Wand creation times are shown in the server's default time zone, and the z pattern appends
     * the zone name.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z")
            .withZone(ZoneId.systemDefault());

    private final BuilderWand plugin;
    private final ConfigManager config;
    private final WandManager wandManager;
    private final GuiManager guiManager;
    private final StorageManager storageManager;

    public BuilderWandCommand(
            BuilderWand plugin,
            ConfigManager config,
            WandManager wandManager,
            GuiManager guiManager,
            StorageManager storageManager
    ) {
        this.plugin = plugin;
        this.config = config;
        this.wandManager = wandManager;
        this.guiManager = guiManager;
        this.storageManager = storageManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                guiManager.openPlayerMenu(player);
                return true;
            }
            info(sender);
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // Storage is routed before the admin gate so non-admins can reach it; its own permission
        // and config checks live in storage().
        if (sub.equals("storage")) {
            storage(sender);
            return true;
        }
        // Stats and info get past this gate without admin; stats then applies its own permission
        // rules.
        if (!sub.equals("stats") && !sub.equals("info") && !sender.hasPermission("builderwand.admin")) {
            sender.sendMessage(config.message("no-permission"));
            return true;
        }

        switch (sub) {
            case "give" -> give(sender, args);
            case "upgrade", "setmax" -> upgrade(sender, args);
            case "clear" -> clear(sender, args);
            case "reset" -> reset(sender, args);
            case "reload" -> reload(sender);
            case "stats" -> stats(sender, args);
            case "info" -> info(sender);
            case "storage" -> storage(sender);
            default -> usage(sender);
        }
        return true;
    }

    private void storage(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(config.message("player-only"));
            return;
        }
        // The reply is the same no-permission message whether auto-store is off in config or the
        // player lacks builderwand.storage.
        if (!config.autoStoreItems() || !sender.hasPermission("builderwand.storage")) {
            sender.sendMessage(config.message("no-permission"));
            return;
        }
        storageManager.open(player);
    }

    private void give(CommandSender sender, String[] args) {
        if (args.length < 3) {
            send(sender, "&c/builderwand give <player> <tier> [type]");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            send(sender, "&cPlayer not found.");
            return;
        }
        // A non-numeric tier falls back to 1, so "abc" yields a level-1 wand. Without a fourth
        // argument, the type is BUILDING.
        int level = parse(args[2], 1);
        WandType type = args.length >= 4 ? WandType.from(args[3]) : WandType.BUILDING;
        // addItem returns any items that do not fit. On a full inventory, the wand is dropped at the
        // player's feet.
        target.getInventory().addItem(wandManager.createWand(level, type)).values()
                .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        sender.sendMessage(config.message("wand-given").replace("{player}", target.getName()));
    }

    private void upgrade(CommandSender sender, String[] args) {
        if (args.length < 3) {
            send(sender, "&c/builderwand upgrade <player> <level>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            send(sender, "&cPlayer not found.");
            return;
        }
        // Same parsing as give: an unparseable level becomes 1.
        int level = parse(args[2], 1);
        // Only the first wand found is changed. If the player has none, a new BUILDING wand at the
        // requested level is handed over, and anything that does not fit is dropped at their feet.
        ItemStack wand = findWand(target);
        if (wand == null) {
            wand = wandManager.createWand(level, WandType.BUILDING);
            target.getInventory().addItem(wand).values()
                    .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        } else {
            wandManager.setLevel(wand, level);
        }
        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8F, 1.2F);
        // The level in the message goes through clampLevel, so it shows the clamped value rather
        // than the raw argument.
        sender.sendMessage(config.message("wand-upgraded")
                .replace("{player}", target.getName())
                .replace("{level}", String.valueOf(wandManager.clampLevel(level))));
    }

    private void clear(CommandSender sender, String[] args) {
        if (args.length < 2) {
            send(sender, "&c/builderwand clear <player>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            send(sender, "&cPlayer not found.");
            return;
        }
        // Walks every slot by index so each matching stack can be nulled in place; this removes
        // all wands, not only the first.
        for (int i = 0; i < target.getInventory().getSize(); i++) {
            ItemStack item = target.getInventory().getItem(i);
            if (wandManager.isWand(item)) {
                target.getInventory().setItem(i, null);
            }
        }
        sender.sendMessage(config.message("wand-cleared").replace("{player}", target.getName()));
    }

    private void reset(CommandSender sender, String[] args) {
        if (args.length < 2) {
            send(sender, "&c/builderwand reset <player>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            send(sender, "&cPlayer not found.");
            return;
        }
        // As with upgrade, the first wand found is set to level 1. A player without a wand gets a
        // new level-1 BUILDING wand.
        ItemStack wand = findWand(target);
        if (wand == null) {
            target.getInventory().addItem(wandManager.createWand(1, WandType.BUILDING)).values()
                    .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        } else {
            wandManager.setLevel(wand, 1);
        }
        sender.sendMessage(config.message("wand-reset").replace("{player}", target.getName()));
    }

    private void reload(CommandSender sender) {
        plugin.reloadPlugin();
        sender.sendMessage(config.message("reload"));
    }

    private void stats(CommandSender sender, String[] args) {
        Player target;
        // An admin who names a player inspects that player. Otherwise a player with
        // builderwand.stats sees their own wand, so a non-admin's name argument is ignored.
        // Console without admin, or without a name, gets no-permission.
        if (args.length >= 2 && sender.hasPermission("builderwand.admin")) {
            target = Bukkit.getPlayerExact(args[1]);
        } else if (sender instanceof Player player && sender.hasPermission("builderwand.stats")) {
            target = player;
        } else {
            sender.sendMessage(config.message("no-permission"));
            return;
        }
        // A null target can only come from the admin branch, when the name is offline or
        // misspelled.
        if (target == null) {
            send(sender, "&cPlayer not found.");
            return;
        }
        ItemStack wand = findWand(target);
        if (wand == null) {
            send(sender, "&cNo wand found.");
            return;
        }
        // Relies on readData returning data for any stack that isWand accepted; an empty result
        // would throw NoSuchElementException.
        WandData data = wandManager.readData(wand).orElseThrow();
        WandStats stats = data.stats();
        send(sender, "&6BuilderWand Stats &8- &e" + target.getName());
        send(sender, "&7Level: &b" + data.level());
        send(sender, "&7Type: &d" + data.type().id());
        send(sender, "&7Blocks: &e" + data.blocksPerClick());
        send(sender, "&7Speed: &c" + data.speed() + "x");
        send(sender, "&7Durability: &a" + data.durability() + "/" + data.maxDurability());
        send(sender, "&7Created: &f" + DATE_FORMAT.format(Instant.ofEpochMilli(stats.createdAt())));
        send(sender, "&7Placed blocks: &a" + stats.placed());
        send(sender, "&7Mined blocks: &c" + stats.mined());
        send(sender, "&7Drained source blocks: &b" + stats.drained());
        send(sender, "&7Times repaired: &e" + stats.repaired());
        // Repairs are not counted, so 10 placed, 5 mined and 2 drained show 17 total actions.
        send(sender, "&7Total actions: &6" + (stats.placed() + stats.mined() + stats.drained()));
    }


    private void info(CommandSender sender) {
        send(sender, "&6BuilderWand &7v" + plugin.getPluginMeta().getVersion());
        send(sender, "&7Author: &eExampleAuthor");
        send(sender, "&7Website: &bhttps://author.example/ExampleAuthor");
    }

    private void usage(CommandSender sender) {
        send(sender, "&c/builderwand give <player> <tier> [type]");
        send(sender, "&c/builderwand upgrade <player> <level>");
        send(sender, "&c/builderwand clear <player>");
        send(sender, "&c/builderwand reset <player>");
        send(sender, "&c/builderwand reload");
        send(sender, "&c/builderwand stats <player>");
        send(sender, "&c/builderwand storage");
        send(sender, "&c/builderwand info");
    }

    /**
     * Scans the contents in slot order and returns the first stack that isWand accepts, or null
     * when there is none.
     */
    private ItemStack findWand(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (wandManager.isWand(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Any text that is not an int, including an empty string or a number beyond int range, gives
     * the fallback. Negative numbers are returned as parsed.
     */
    private int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument completes from the subcommand names, including the setmax alias.
        if (args.length == 1) {
            return filter(args[0], "give", "upgrade", "clear", "reset", "reload", "stats", "storage", "setmax", "info");
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // The second argument suggests online player names whose lowercase form starts with the
        // typed prefix.
        if (args.length == 2 && List.of("give", "upgrade", "clear", "reset", "stats", "setmax").contains(sub)) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(args[1].toLowerCase(Locale.ROOT)))
                    .toList();
        }

        // Suggestions stop at 10, but the command itself accepts any integer.
        if (args.length == 3 && List.of("give", "upgrade", "setmax").contains(sub)) {
            return filter(args[2], "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        }
        // These type ids are only suggestions; the actual parsing is done by WandType.from.
        if (args.length == 4 && sub.equals("give")) {
            return filter(args[3], "building", "mining", "drain", "path");
        }

        // An empty list is returned rather than null, because null would make Bukkit fall back to
        // suggesting player names.
        return List.of();
    }

    /**
     * Keeps options in their given order and matches the prefix case-insensitively; an empty
     * prefix returns every option.
     */
    private List<String> filter(String prefix, String... options) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        return Arrays.stream(options)
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower))
                .toList();
    }

    /**
     * Literal messages in this class are colored through Text.color, while config.message results
     * are sent exactly as returned.
     */
    private void send(CommandSender sender, String message) {
        sender.sendMessage(Text.color(message));
    }
}
