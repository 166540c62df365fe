/*
 * Checks what a click with the wand does. Left sets Pos1, right sets Pos2 and opens the action
 * menu, and a sneaking right click opens the wand menu. Clicks without a wand or without
 * builderwand.use get only the refusal, and old wands are converted by their lore or their name
 * when clicked.
 */
package com.zalrora.builderwand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class WandClickTest extends PluginTest {
    @Test
    void leftClickSetsPos1AndRightClickSetsPos2AndOpensAMenu() {
        wand(steve, 1);
        // The left click comes back cancelled, so the game does not break the block.
        assertTrue(server.click(steve, true, 10, 64, -3).isCancelled());
        assertEquals(List.of("action bar: Pos1: 10, 64, -3"), said(steve));
        server.click(steve, false, 12, 65, -1);
        assertEquals(List.of("action bar: Pos2: 12, 65, -1", "menu opened: BuilderWand Actions"), said(steve));
        steve.setSneaking(true);
        server.click(steve, false, 12, 65, -1);
        assertEquals("Wand Menu", title(steve));
    }

    @Test
    void clicksWithoutTheUsePermissionOrWithoutAWandDoNothing() {
        // With no wand held, the click sends nothing.
        server.click(steve, true, 0, 64, 0);
        assertEquals(List.of(), said(steve));
        wand(steve, 1);
        steve.setPermission("builderwand.use", false);
        // Without permission the event is left uncancelled, and only the refusal is sent.
        assertFalse(server.click(steve, true, 0, 64, 0).isCancelled());
        assertEquals(List.of("chat: BuilderWand > You do not have permission."), said(steve));
    }

    @Test
    void aLegacyWandIsMigratedOnUse() {
        ItemStack byLore = new ItemStack(Material.IRON_AXE);
        ItemMeta meta = byLore.getItemMeta();
        meta.setDisplayName("Old wand");
        // The lore carries colour codes, yet the migrated lore below reads plain "Level: 7".
        meta.setLore(List.of("&7Level: &b7", "Type: mining"));
        byLore.setItemMeta(meta);
        ItemStack byName = new ItemStack(Material.IRON_AXE);
        meta = byName.getItemMeta();
        meta.setDisplayName("§6Builder Wand §7[II]");
        byName.setItemMeta(meta);
        steve.getInventory().setItem(0, byLore);
        steve.getInventory().setItem(1, byName);

        // A joined player holds slot 0, so only the lore-marked wand is converted here.
        server.click(steve, true, 0, 64, 0);
        ItemStack migrated = steve.getInventory().getItem(0);
        assertEquals(Material.DIAMOND_AXE, migrated.getType());
        // Level 7 from the lore turns into [VII] in the name and a diamond axe.
        assertEquals("§6Builder Wand §7[VII]", migrated.getItemMeta().getDisplayName());
        assertTrue(lore(migrated).startsWith("Level: 7 | Type: mining |"));

        steve.getInventory().setHeldItemSlot(1);
        server.click(steve, true, 0, 64, 0);
        assertEquals(Material.STONE_AXE, steve.getInventory().getItem(1).getType());
        // The name's [II] gives level 2, a stone axe and the building type.
        assertTrue(lore(steve.getInventory().getItem(1)).startsWith("Level: 2 | Type: building |"));
    }
}
