/*
 * Dispatches builderwand command lines as the console and as players, then checks the exact lines
 * each sender is told, the wand stacks that commands create or rewrite, and tab completion. The
 * operator player created at start passes the permission checks, while a second player who joins
 * without operator rights shows the refusals. Lines sent to the console come back without the
 * chat: prefix that player lines carry.
 */
package com.zalrora.builderwand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {
    CommandSender console() {
        return server.getConsoleSender();
    }

    @Test
    void noArgumentsOpensTheWandMenuForAPlayerAndInfoForTheConsole() {
        // With no arguments a player gets the Wand Menu and the console gets the info lines; the
        // console's leading slash in /bw is accepted.
        assertEquals(List.of("menu opened: Wand Menu"), run(steve, "builderwand"));
        assertEquals("BuilderWand v1.0.0", run(console(), "/bw").get(0));
    }

    @Test
    void infoShowsNameVersionAuthorAndWebsite() {
        assertEquals(List.of("BuilderWand v1.0.0", "Author: ExampleAuthor", "Website: https://author.example/ExampleAuthor"), run(console(), "bw info"));
    }

    @Test
    void giveMakesAWandOfTheTierAndType() {
        // The console names the player in lower case and the wand is still given. Tier 7 of type
        // mining gives a diamond axe named with the numeral VII, and its lore shows 56 blocks,
        // 1.5x speed, 1000 durability and a full ten-cell bar.
        assertEquals(List.of("BuilderWand > Gave a wand to Steve."), run(console(), "bw give steve 7 mining"));
        ItemStack wand = firstWand(steve);
        assertEquals(Material.DIAMOND_AXE, wand.getType());
        assertEquals("§6Builder Wand §7[VII]", wand.getItemMeta().getDisplayName());
        assertEquals("Level: 7 | Type: mining | Blocks: 56 Speed: 1.5x | Durability: 1000/1000 | ||||||||||", lore(wand));
    }

    @Test
    void commandErrorsAndPermissionGates() {
        // Too few arguments print only that sub-command's usage line, and an unknown player name
        // gives Player not found.
        assertEquals(List.of("/builderwand give <player> <tier> [type]"), run(console(), "bw give Steve"));
        assertEquals(List.of("Player not found."), run(console(), "bw give Alex 1"));
        // setmax answers with upgrade's usage line, and further down it sets a wand level the way
        // upgrade does.
        assertEquals(List.of("/builderwand upgrade <player> <level>"), run(console(), "bw setmax Steve"));
        assertEquals(List.of("/builderwand clear <player>"), run(console(), "bw clear"));
        assertEquals(List.of("/builderwand reset <player>"), run(console(), "bw reset"));
        // This player joins without operator rights, so each admin sub-command is refused, and the
        // refused give leaves him without a wand.
        Player alex = server.join("Alex", false);
        for (String sub : List.of("give Alex 1", "upgrade Alex 2", "clear Alex", "reset Alex", "reload")) {
            assertEquals(List.of("chat: BuilderWand > You do not have permission."), run(alex, "bw " + sub), sub);
        }
        assertNull(firstWand(alex));
    }

    @Test
    void upgradeSetsTheFirstWandsClampedLevelOrGivesOne() {
        // The player has no wand yet, so upgrade gives one at level 4, an iron axe.
        assertEquals(List.of("BuilderWand > Set Steve's wand level to 4."), run(console(), "bw upgrade Steve 4"));
        ItemStack first = firstWand(steve);
        assertEquals(Material.IRON_AXE, first.getType());
        wand(steve, 2);
        // With a tier 2 wand added in slot 1, the level goes to the first wand found; 99 is
        // clamped to 10, and the stack already held in first turns into a netherite axe.
        assertEquals(List.of("BuilderWand > Set Steve's wand level to 10."), run(console(), "bw setmax Steve 99"));
        assertEquals(Material.NETHERITE_AXE, first.getType());
        assertTrue(lore(first).startsWith("Level: 10 |"));
        // A level of -3 is clamped up to 1, and the second wand keeps level 2 and stays a stone
        // axe.
        run(console(), "bw upgrade Steve -3");
        assertTrue(lore(first).startsWith("Level: 1 |"));
        assertEquals(Material.STONE_AXE, steve.getInventory().getItem(1).getType());
        assertTrue(lore(steve.getInventory().getItem(1)).startsWith("Level: 2 |"));
    }

    @Test
    void clearRemovesEveryWandAndKeepsOtherItems() {
        wand(steve, 1);
        give(steve, Material.STONE, 5);
        wand(steve, 9);
        // Both wands are removed and the 5 stone are kept.
        assertEquals(List.of("BuilderWand > Cleared Steve's wands."), run(console(), "bw clear Steve"));
        assertNull(firstWand(steve));
        assertEquals(5, count(steve, Material.STONE));
    }

    @Test
    void resetSetsTheWandBackToLevelOneOrGivesOne() {
        // Without a wand, reset gives one at level 1.
        assertEquals(List.of("BuilderWand > Reset Steve's wand."), run(console(), "bw reset Steve"));
        assertTrue(lore(firstWand(steve)).startsWith("Level: 1 |"));
        run(console(), "bw upgrade Steve 8");
        // After an upgrade to 8, reset turns that same wand back into a level 1 stone axe instead
        // of adding one, so exactly one stone axe remains.
        run(console(), "bw reset Steve");
        assertEquals(Material.STONE_AXE, firstWand(steve).getType());
        assertTrue(lore(firstWand(steve)).startsWith("Level: 1 |"));
        assertEquals(1, count(steve, Material.STONE_AXE));
    }

    @Test
    void reloadRereadsTheFileAndRerendersCarriedWands() throws Exception {
        ItemStack wand = wand(steve, 1);
        // The tier 1 name is changed in config.yml on disk; reload reads the file again, and the
        // wand already in the inventory shows the new name.
        File file = dataFolder().resolve("config.yml").toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set("wands.tier-1.name", "&bRenamed");
        yaml.save(file);
        assertEquals(List.of("BuilderWand > Configuration reloaded."), run(console(), "bw reload"));
        assertEquals("§bRenamed", wand.getItemMeta().getDisplayName());
    }

    @Test
    void statsShowTheWandsDataToItsOwnerOrAnAdmin() {
        wand(steve, 3);
        List<String> stats = run(steve, "bw stats");
        // Twelve lines are sent; the first six and the last five are checked, and the line at
        // index 6 is left unchecked.
        assertEquals(12, stats.size());
        assertEquals(List.of("chat: BuilderWand Stats - Steve", "chat: Level: 3", "chat: Type: building", "chat: Blocks: 28", "chat: Speed: 0.75x",
                "chat: Durability: 400/400"), stats.subList(0, 6));
        assertEquals(List.of("chat: Placed blocks: 0", "chat: Mined blocks: 0", "chat: Drained source blocks: 0", "chat: Times repaired: 0",
                "chat: Total actions: 0"), stats.subList(7, 12));
        // When the console names the player it gets the same data, with the level at index 1.
        assertEquals("Level: 3", run(console(), "bw stats Steve").get(1));

        Player alex = server.join("Alex", false);
        // A player without operator rights who asks for another player's stats is told No wand
        // found.
        assertEquals(List.of("chat: No wand found."), run(alex, "bw stats Steve"));
        alex.setPermission("builderwand.stats", false);
        // Once builderwand.stats is revoked the player is refused, and the console without a name
        // gets the same permission message.
        assertEquals(List.of("chat: BuilderWand > You do not have permission."), run(alex, "bw stats"));
        assertEquals(List.of("BuilderWand > You do not have permission."), run(console(), "bw stats"));
        assertEquals(List.of("Player not found."), run(console(), "bw stats Nobody"));
    }

    @Test
    void storageOpensOnlyWithAutoStoreAndPermission() {
        // The console is refused because it is not a player.
        assertEquals(List.of("BuilderWand > Only players can use this."), run(console(), "bw storage"));
        // While auto-store-items is off even the operator gets the permission message; turning it
        // on opens storage page 1, and revoking builderwand.storage refuses it again.
        assertEquals(List.of("chat: BuilderWand > You do not have permission."), run(steve, "bw storage"));
        set("auto-store-items", true);
        assertEquals(List.of("menu opened: BuilderWand Storage #1"), run(steve, "bw storage"));
        steve.setPermission("builderwand.storage", false);
        assertEquals(List.of("chat: BuilderWand > You do not have permission."), run(steve, "bw storage"));
    }

    @Test
    void anUnknownSubCommandShowsTheUsageLines() {
        // An unknown sub-command prints all eight usage lines, with give first and info last.
        List<String> usage = run(console(), "bw fly");
        assertEquals(8, usage.size());
        assertEquals("/builderwand give <player> <tier> [type]", usage.get(0));
        assertEquals("/builderwand info", usage.get(7));
    }

    @Test
    void tabCompletionOffersSubCommandsPlayersTiersAndTypes() {
        server.join("Alex", false);
        assertEquals(List.of("give", "upgrade", "clear", "reset", "reload", "stats", "storage", "setmax", "info"), server.tabComplete(steve, "bw "));
        // Matching ignores case, so RE gives reset and reload, and a gives the player Alex.
        assertEquals(List.of("reset", "reload"), server.tabComplete(steve, "bw RE"));
        assertEquals(List.of("Alex"), server.tabComplete(steve, "bw give a"));
        // Tiers are offered by prefix, so 1 matches 1 and 10; clear takes no argument after the
        // player, so nothing is offered.
        assertEquals(List.of("1", "10"), server.tabComplete(steve, "bw setmax Steve 1"));
        assertEquals(List.of("mining"), server.tabComplete(steve, "bw give Steve 2 m"));
        assertEquals(List.of(), server.tabComplete(steve, "bw clear Steve "));
    }
}
