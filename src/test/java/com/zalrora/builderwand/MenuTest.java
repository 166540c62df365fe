/*
 * Clicks through the Wand Menu, which the bare command opens, and its Wand Recipes page to check
 * upgrading, repairing and crafting. Each test gives exactly the items it needs, clicks the
 * buttons, and then reads back item counts, the XP level, the wand lore, dropped items and what
 * the player was told. The constants are Wand Menu slots, while slots 10, 12 and 14 of the recipes
 * page craft a wand, craft a Wand Upgrader and upgrade the wand.
 */
package com.zalrora.builderwand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginTest {
    static final int UPGRADE = 10, REPAIR = 12, RECIPES = 14, CRAFT = 16, CLOSE = 22;

    /** Opens the Wand Menu with the no-argument command, then clicks a button. */
    List<String> menu(int button, boolean right) {
        // run already clears the chat, so the returned lines hold only what this button click
        // produced.
        run(steve, "bw");
        server.clickSlot(steve, button, right);
        return said(steve);
    }

    /**
     * Enough to craft one Wand Upgrader and pay a level 1 to 2 upgrade; the upgrade's own share is
     * 16 copper, 8 amethyst, 4 iron and 8 XP levels.
     */
    void giveUpgradeItems() {
        give(steve, Material.COPPER_INGOT, 16);
        give(steve, Material.AMETHYST_SHARD, 9);
        give(steve, Material.IRON_INGOT, 4);
        give(steve, Material.DIAMOND, 4);
        give(steve, Material.EXPERIENCE_BOTTLE, 4);
        steve.setLevel(10);
    }

    @Test
    void upgradeTakesXpIngredientsAndAnUpgraderAndRaisesTheLevel() {
        ItemStack wand = wand(steve, 1);
        giveUpgradeItems();
        menu(RECIPES, false);
        // Slot 12 of the recipes page crafts the Wand Upgrader, a nether star.
        slot(steve, 12);
        assertEquals(1, count(steve, Material.NETHER_STAR));
        // The upgrade takes 8 XP levels, 10 down to 2, uses up the copper, amethyst, iron and
        // upgrader, and then closes the menu.
        assertEquals(List.of("chat: BuilderWand > Your wand is now level 2.", "menu closed"), menu(UPGRADE, false));
        assertTrue(lore(wand).startsWith("Level: 2 |"));
        assertEquals(2, steve.getLevel());
        for (Material used : List.of(Material.COPPER_INGOT, Material.AMETHYST_SHARD, Material.IRON_INGOT, Material.NETHER_STAR)) assertEquals(0, count(steve, used), used.name());
    }

    @Test
    void upgradeListsShortfallsAndRefusesAtMaxOrWithoutAWand() {
        assertTrue(menu(UPGRADE, false).contains("chat: BuilderWand > No wand found in your inventory."));
        wand(steve, 1);
        give(steve, Material.COPPER_INGOT, 10);
        steve.setLevel(5);
        // Shortfalls are measured against that cost: 16 - 10 = 6 copper, all 8 amethyst, 4 iron,
        // the upgrader and 8 - 5 = 3 levels. Nothing is taken while anything is missing.
        assertTrue(menu(UPGRADE, false).contains(
                "chat: BuilderWand > Missing upgrade requirements: 6x Copper ingot, 8x Amethyst shard, 4x Iron ingot, 1x Wand Upgrader, 3 XP levels."));
        assertEquals(5, steve.getLevel());
        assertEquals(10, count(steve, Material.COPPER_INGOT));
        run(server.getConsoleSender(), "bw upgrade Steve 10");
        assertTrue(menu(UPGRADE, false).contains("chat: BuilderWand > This wand is already max level."));
    }

    @Test
    void repairPaysTheTiersCostAndRestoresFullDurability() {
        ItemStack wand = wand(steve, 1);
        give(steve, Material.STONE, 4);
        set("building-mode", "instant");
        select(steve, 0, 64, 0, 1, 64, 1);
        // Slot 10 and then slot 0 place four stone through the Actions menu, taking the wand from
        // 200 to 196.
        slot(steve, 10);
        slot(steve, 0);
        server.tick(1);
        assertTrue(lore(wand).contains("Durability: 196/200"));
        give(steve, Material.IRON_INGOT, 10);
        // Repair of a tier 1 wand costs 16 iron: 10 is refused, 16 are taken in full and
        // durability goes back to 200.
        assertTrue(menu(REPAIR, false).contains("chat: BuilderWand > You need 16 Iron ingot to repair this wand."));
        give(steve, Material.IRON_INGOT, 6);
        List<String> said = menu(REPAIR, false);
        assertTrue(said.containsAll(List.of("action bar: Durability: |||||||||| 200/200", "chat: BuilderWand > Your wand has been fully repaired.")));
        assertTrue(lore(wand).contains("Durability: 200/200"));
        assertEquals(0, count(steve, Material.IRON_INGOT));
        assertTrue(run(steve, "bw stats").contains("chat: Times repaired: 1"));
    }

    @Test
    void recipesMenuCraftsAWandAndAnUpgraderAndUpgrades() {
        // A right-click on the upgrade button opens Wand Recipes instead of upgrading.
        assertEquals(List.of("menu opened: Wand Recipes"), menu(UPGRADE, true));
        slot(steve, 10);
        assertEquals(List.of("chat: BuilderWand > You do not have the required items."), said(steve));
        // One wand's ingredients: two amethyst, a diamond, two sticks, a blaze rod and an iron
        // ingot; the amethyst, sticks and diamond are all used up.
        for (Material material : List.of(Material.AMETHYST_SHARD, Material.AMETHYST_SHARD, Material.DIAMOND, Material.STICK, Material.STICK, Material.BLAZE_ROD, Material.IRON_INGOT)) give(steve, material, 1);
        slot(steve, 10);
        assertEquals(List.of("chat: BuilderWand > Crafted Tier 1 Wand."), said(steve));
        assertEquals(0, count(steve, Material.AMETHYST_SHARD) + count(steve, Material.STICK) + count(steve, Material.DIAMOND));
        giveUpgradeItems();
        slot(steve, 12);
        assertEquals(List.of("chat: BuilderWand > Crafted Wand Upgrader."), said(steve));
        slot(steve, 14);
        assertTrue(lore(firstWand(steve)).startsWith("Level: 2 |"));
    }

    @Test
    void craftingWithAFullInventoryDropsWhatDoesNotFit() {
        // Six stacks of ingredients plus 30 stacks of dirt fill 36 inventory slots, so crafted
        // items are dropped, the wand first and then the upgrader.
        for (Material material : List.of(Material.AMETHYST_SHARD, Material.DIAMOND, Material.STICK, Material.BLAZE_ROD, Material.IRON_INGOT, Material.EXPERIENCE_BOTTLE)) give(steve, material, 6);
        give(steve, Material.DIRT, 30 * 64);
        assertTrue(menu(CRAFT, false).contains("chat: BuilderWand > Crafted Tier 1 Wand."));
        menu(UPGRADE, true);
        slot(steve, 12);
        assertEquals(List.of(Material.STONE_AXE, Material.NETHER_STAR), server.getWorld().getDroppedItems().stream().map(item -> item.getItemStack().getType()).toList());
    }

    @Test
    void wandMenuCraftsATierOneWandAndTheBarrierCloses() {
        for (Material material : List.of(Material.AMETHYST_SHARD, Material.DIAMOND, Material.STICK, Material.BLAZE_ROD, Material.IRON_INGOT)) give(steve, material, 2);
        assertTrue(menu(CRAFT, false).contains("chat: BuilderWand > Crafted Tier 1 Wand."));
        assertEquals(Material.STONE_AXE, firstWand(steve).getType());
        // Crafting uses one of the two iron ingots given.
        assertEquals(1, count(steve, Material.IRON_INGOT));
        // A click at raw slot 27 + 5 leaves the Wand Menu open, while the barrier at CLOSE closes
        // it.
        server.clickSlot(steve, 27 + 5, false);
        assertEquals("Wand Menu", title(steve));
        assertEquals(List.of("menu closed"), menu(CLOSE, false));
        assertNull(steve.getOpenInventory());
    }
}
