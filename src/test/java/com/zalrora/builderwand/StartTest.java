/*
 * Checks that starting the plug-in writes config.yml, registers the command, its tab completion,
 * recipes and click handling, and that a restart rewrites some keys of an edited file. It also
 * checks that stopping the server ends a wand action partway through.
 */
package com.zalrora.builderwand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
    @Test
    void enableWritesTheConfigAndRegistersCommandListenersAndRecipes() {
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFolder().resolve("config.yml").toFile());
        assertEquals(10, saved.getInt("max-wand-level"));
        assertEquals("&cYou do not have permission.", saved.getString("messages.no-permission"));
        assertEquals(30, saved.getInt("upgrade-costs.tier-5.xp-levels"));
        assertEquals("EXPERIENCE_BOTTLE", saved.getString("repair.tier-costs.tier-10.material"));
        assertTrue(saved.getStringList("wands.tier-5.unlock-features").contains("drain"));

        // Only "give" starts with "gi", so it is the only completion.
        assertEquals(List.of("give"), server.tabComplete(steve, "builderwand gi"));
        // NamespacedKey lowercases the plug-in name, so these keys equal the ones the plug-in
        // registers under its own namespace.
        for (String key : List.of("tier_1_wand", "wand_upgrader")) assertNotNull(server.getRecipe(new NamespacedKey(server.getPlugin(), key)));
        // Nine upgrade recipes run from tier 2 through tier 10, on top of the two base recipes
        // above.
        for (int tier = 2; tier <= 10; tier++) assertNotNull(server.getRecipe(new NamespacedKey(server.getPlugin(), "tier_" + tier + "_wand_upgrade")));

        wand(steve, 1);
        server.click(steve, true, 0, 64, 0);
        assertEquals(List.of("action bar: Pos1: 0, 64, 0"), said(steve));
    }

    @Test
    void reloadRewritesItsKeysOverTheFileAndKeepsTheRest() throws Exception {
        set("messages.reload", "&aChanged");
        set("wands.tier-6.unlock-features", List.of("place", "plant", "Drain"));
        set("repair.iron-ingots", 40);
        // Writes the edits to disk, so that restart reads the edited file rather than the one
        // written on enable.
        server.getPlugin().saveConfig();
        restart();
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFolder().resolve("config.yml").toFile());
        // The edited message comes back with its default text after the restart.
        assertEquals("&aConfiguration reloaded.", saved.getString("messages.reload"));
        // "plant" is dropped from the list, while "place" and "Drain" are kept in their order and
        // case.
        assertEquals(List.of("place", "Drain"), saved.getStringList("wands.tier-6.unlock-features"));
        assertEquals(null, saved.getString("repair.iron-ingots"));
        // A key that the test never set is still in the rewritten file.
        assertEquals("realistic", saved.getString("building-mode"));
    }

    @Test
    void disableCancelsRunningActions() {
        wand(steve, 1);
        give(steve, Material.STONE, 64);
        // The corners 0,64,0 and 3,64,3 span 4 by 4 blocks on one layer, so the fill needs 16
        // stone.
        select(steve, 0, 64, 0, 3, 64, 3);
        slot(steve, 10);
        act(steve, 0);
        server.tick(3);
        server.stop();
        server.tick(100);
        // A finished fill would leave exactly 48 stone. More than 48 left after 100 further ticks
        // shows that the action stopped with the server.
        assertTrue(count(steve, Material.STONE) > 64 - 16);
    }
}
