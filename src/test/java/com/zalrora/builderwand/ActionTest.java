/*
 * Drives each wand action end to end: a box is selected with the held wand, which opens the
 * Actions menu, a button is clicked, the server is ticked, and the result is read back from the
 * world's blocks, the player's items, storage.yml, the wand lore and the stats command. The helper
 * instant covers the common case by switching to instant building mode, so one tick finishes a
 * small box, while the last test keeps the default mode to watch the work spread over ticks. Each
 * test chooses a wand tier and config keys, and these decide which actions unlock and when
 * durability runs out.
 */
package com.zalrora.builderwand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ActionTest extends PluginTest {
    /**
     * Slots of the Actions menu buttons. PLACE opens a block picker instead of acting at once, so
     * instant clicks slot 0 of that picker, while the other actions start from their own button.
     */
    static final int PLACE = 10, MINE = 12, DRAIN = 14, PATH = 16;

    /** Selects the box with the held wand and runs an action at once; place picks the first listed block. */
    List<String> instant(int button) {
        set("building-mode", "instant");
        select(steve, 0, 64, 0, 1, 64, 1);
        // Clears the chat produced by the two selection clicks, so the returned lines hold only
        // what the action itself said.
        said(steve);
        if (button == PLACE) slot(steve, PLACE);
        act(steve, button == PLACE ? 0 : button);
        return said(steve);
    }

    /**
     * Adds a tool with the given damage and an optional enchantment, then returns inventory slot
     * 1, where the tool lands because the wand given earlier already fills slot 0; it must be
     * called after wand.
     */
    ItemStack tool(Material material, int damage, Enchantment enchantment, int level) {
        ItemStack tool = new ItemStack(material);
        ItemMeta meta = tool.getItemMeta();
        ((Damageable) meta).setDamage(damage);
        tool.setItemMeta(meta);
        // The unsafe form accepts levels past the normal limit, such as the Unbreaking level of
        // 10,000,000 used below.
        if (enchantment != null) tool.addUnsafeEnchantment(enchantment, level);
        steve.getInventory().addItem(tool);
        return steve.getInventory().getItem(1);
    }

    @Test
    void placeFillsAirAndReplaceableBlocksFromTheInventory() {
        ItemStack wand = wand(steve, 1);
        give(steve, Material.STONE, 10);
        // Dirt and snow are put in the box; the check below shows the dirt kept and the snow
        // replaced, so only air and replaceable blocks are filled.
        server.getWorld().getBlockAt(0, 64, 1).setType(Material.DIRT);
        server.getWorld().getBlockAt(1, 64, 1).setType(Material.SNOW);
        select(steve, 0, 64, 0, 1, 64, 1);
        slot(steve, PLACE);
        assertEquals("Select Inventory Block", title(steve));
        assertEquals("Amount: 10", lore(steve.getOpenInventory().getTopInventory().getItem(0)));
        act(steve, 0);
        // The default building mode is not instant, so twenty ticks are allowed for the box to
        // finish.
        server.tick(20);
        // The box is walked in x, then y, then z order, so this list reads (0,64,0), (0,64,1),
        // (1,64,0), (1,64,1).
        assertEquals(List.of(Material.STONE, Material.DIRT, Material.STONE, Material.STONE), List.of(at(0, 64, 0), at(0, 64, 1), at(1, 64, 0), at(1, 64, 1)));
        // Three blocks are placed: 10 - 3 = 7 stone are left, and the wand loses one durability
        // per block, going from 200 to 197.
        assertEquals(7, count(steve, Material.STONE));
        assertTrue(lore(wand).contains("Durability: 197/200"));
        assertTrue(run(steve, "bw stats").contains("chat: Placed blocks: 3"));
    }

    @Test
    void placeTakesNothingInCreativeAndStopsWhenItemsRunOut() {
        wand(steve, 1);
        give(steve, Material.STONE, 2);
        // Two stone fill the first two blocks in box order; the third, (1,64,0), stays air when
        // the items run out and the message is sent.
        assertTrue(instant(PLACE).contains("chat: BuilderWand > You do not have the required items."));
        assertEquals(List.of(Material.STONE, Material.STONE, Material.AIR), List.of(at(0, 64, 0), at(0, 64, 1), at(1, 64, 0)));

        fill(0, 64, 0, 1, 64, 1, Material.AIR);
        give(steve, Material.STONE, 1);
        // In creative mode all four blocks are filled, and the single stone left in the inventory
        // is not taken.
        steve.setGameMode(GameMode.CREATIVE);
        instant(PLACE);
        assertEquals(Material.STONE, at(1, 64, 1));
        assertEquals(1, count(steve, Material.STONE));
    }

    @Test
    void placeWithoutPos1ActsOnTheClickedBlockAlone() {
        wand(steve, 1);
        give(steve, Material.STONE, 5);
        // Only a right-click, so pos1 stays unset and the action covers the clicked block alone;
        // one stone is used, 5 to 4.
        server.click(steve, false, 5, 70, 5);
        slot(steve, PLACE);
        act(steve, 0);
        server.tick(10);
        assertEquals(Material.STONE, at(5, 70, 5));
        assertEquals(4, count(steve, Material.STONE));
    }

    @Test
    void placeFromStorageListsStoredBlocksAndUsesThem() throws Exception {
        // store restarts the server with 5 stone stored and turns auto-store on, so the wand is
        // given after it.
        store(steve, Map.of(Material.STONE, 5));
        wand(steve, 1);
        select(steve, 0, 64, 0, 1, 64, 1);
        slot(steve, PLACE);
        // Slot 49 switches the picker between the inventory list and the storage list; after the
        // third click it shows storage again.
        slot(steve, 49);
        assertEquals("Select Inventory Block Storage", title(steve));
        assertEquals("Stored: 5 | Click to build using this block", lore(steve.getOpenInventory().getTopInventory().getItem(0)));
        slot(steve, 49);
        assertEquals("Select Inventory Block", title(steve));
        slot(steve, 49);
        act(steve, 0);
        server.tick(20);
        assertEquals(Material.STONE, at(1, 64, 1));
        // All four blocks come from storage, leaving 5 - 4 = 1.
        assertEquals(1, stored(Material.STONE));
    }

    @Test
    void placeTakesFromStorageWhenTheInventoryRunsOut() throws Exception {
        store(steve, Map.of(Material.STONE, 5));
        wand(steve, 1);
        give(steve, Material.STONE, 1);
        instant(PLACE);
        // The inventory is used first: its one stone places the first block, and storage pays for
        // the other three, 5 - 3 = 2.
        assertEquals(Material.STONE, at(1, 64, 1));
        assertEquals(0, count(steve, Material.STONE));
        assertEquals(2, stored(Material.STONE));
    }

    @Test
    void mineBreaksWhatAFittingToolCanAndWearsTheTool() {
        ItemStack wand = wand(steve, 3);
        ItemStack pickaxe = tool(Material.DIAMOND_PICKAXE, 0, null, 0);
        fill(0, 64, 0, 1, 64, 1, Material.STONE);
        server.getWorld().getBlockAt(0, 64, 1).setType(Material.BARRIER);
        server.getWorld().getBlockAt(1, 64, 1).setType(Material.DIRT);
        server.getWorld().getBlockAt(1, 64, 0).setType(Material.SANDSTONE);
        assertTrue(instant(MINE).contains("chat: BuilderWand > Starting action: mine."));
        // The barrier and the dirt survive; the stone and the sandstone are broken, and their
        // drops come back in box order.
        assertEquals(List.of(Material.AIR, Material.BARRIER, Material.AIR, Material.DIRT), List.of(at(0, 64, 0), at(0, 64, 1), at(1, 64, 0), at(1, 64, 1)));
        assertEquals(List.of(Material.STONE, Material.SANDSTONE), server.getWorld().getDroppedItems().stream().map(Item::getItemStack).map(ItemStack::getType).toList());
        // The pickaxe takes one damage per broken block, 2 in all, while the wand goes from 400 to
        // 399 for this run.
        assertEquals(2, damage(pickaxe));
        assertTrue(lore(wand).contains("Durability: 399/400"));
        assertTrue(run(steve, "bw stats").contains("chat: Mined blocks: 2"));
    }

    @Test
    void mineStoresDropsWhenAutoStoreIsOn() {
        wand(steve, 3);
        tool(Material.DIAMOND_PICKAXE, 0, null, 0);
        set("auto-store-items", true);
        fill(0, 64, 0, 1, 64, 1, Material.STONE);
        instant(MINE);
        // All four stone drops go into storage.yml and none are left lying in the world.
        assertEquals(4, stored(Material.STONE));
        assertEquals(List.of(), server.getWorld().getDroppedItems());
    }

    @Test
    void toolWearKeepsTheMendingReserveAndUnbreakingSparesTheTool() {
        wand(steve, 3);
        // A diamond pickaxe breaks at damage 1561, so this one starts with 12 uses left.
        ItemStack mending = tool(Material.DIAMOND_PICKAXE, 1561 - 12, Enchantment.MENDING, 1);
        fill(0, 64, 0, 1, 64, 1, Material.STONE);
        instant(MINE);
        // With Mending the tool stops while 1561 - 1551 = 10 uses are still left: two blocks are
        // mined, damage goes from 1549 to 1551, and the last two blocks stay stone.
        assertEquals(1551, damage(mending));
        assertEquals(List.of(Material.AIR, Material.AIR, Material.STONE, Material.STONE), List.of(at(0, 64, 0), at(0, 64, 1), at(1, 64, 0), at(1, 64, 1)));

        // An amount of 0 removes the stack, so the next tool added is the one that gets used.
        mending.setAmount(0);
        ItemStack plain = tool(Material.DIAMOND_PICKAXE, 1561 - 4, null, 0);
        fill(0, 64, 0, 1, 64, 1, Material.STONE);
        instant(MINE);
        // Without Mending the tool works down to 1 use left: damage goes from 1557 to 1560 over
        // three blocks, and the fourth block stays stone.
        assertEquals(1560, damage(plain));
        assertEquals(Material.STONE, at(1, 64, 1));

        plain.setAmount(0);
        // At this Unbreaking level the tool took no damage in this run, so all four blocks are
        // mined and its damage stays 0.
        ItemStack unbreaking = tool(Material.DIAMOND_PICKAXE, 0, Enchantment.UNBREAKING, 10_000_000);
        fill(0, 64, 0, 1, 64, 1, Material.STONE);
        instant(MINE);
        assertEquals(Material.AIR, at(1, 64, 1));
        assertEquals(0, damage(unbreaking));
    }

    @Test
    void drainTurnsSourceLiquidToAirAndLeavesFlowingLiquid() {
        ItemStack wand = wand(steve, 5);
        server.getWorld().getBlockAt(0, 64, 0).setType(Material.WATER);
        server.getWorld().getBlockAt(1, 64, 0).setType(Material.LAVA);
        Block flowing = server.getWorld().getBlockAt(0, 64, 1);
        flowing.setType(Material.WATER);
        // Level 3 makes this water flowing rather than a source block, so drain leaves it in
        // place.
        Levelled data = (Levelled) flowing.getBlockData();
        data.setLevel(3);
        flowing.setBlockData(data);
        instant(DRAIN);
        assertEquals(List.of(Material.AIR, Material.AIR, Material.WATER), List.of(at(0, 64, 0), at(1, 64, 0), at(0, 64, 1)));
        // Two source blocks are drained, and the tier 5 wand goes from 650 to 649.
        assertTrue(lore(wand).contains("Durability: 649/650"));
        assertTrue(run(steve, "bw stats").contains("chat: Drained source blocks: 2"));
    }

    @Test
    void pathTurnsGrassAndDirtIntoDirtPath() {
        ItemStack wand = wand(steve, 2);
        server.getWorld().getBlockAt(0, 64, 0).setType(Material.GRASS_BLOCK);
        server.getWorld().getBlockAt(0, 64, 1).setType(Material.DIRT);
        server.getWorld().getBlockAt(1, 64, 0).setType(Material.COARSE_DIRT);
        server.getWorld().getBlockAt(1, 64, 1).setType(Material.STONE);
        instant(PATH);
        // Grass, dirt and coarse dirt become dirt path, stone is left alone, and the three changed
        // blocks cost 3 of the wand's 300 durability.
        assertEquals(List.of(Material.DIRT_PATH, Material.DIRT_PATH, Material.DIRT_PATH, Material.STONE), List.of(at(0, 64, 0), at(0, 64, 1), at(1, 64, 0), at(1, 64, 1)));
        assertTrue(lore(wand).contains("Durability: 297/300"));
    }

    @Test
    void actionsRefuseWithoutWandLockedNothingToDoOrTooLarge() {
        wand(steve, 1);
        // With a tier 1 wand the start message is sent and the menu closes before the level check
        // refuses drain.
        assertEquals(List.of("chat: BuilderWand > Starting action: drain.", "menu closed", "chat: BuilderWand > This feature is locked for your wand level."), instant(DRAIN));
        run(server.getConsoleSender(), "bw upgrade Steve 5");
        // At level 5 drain is allowed, but the box holds no liquid.
        assertTrue(instant(DRAIN).contains("chat: BuilderWand > There are no valid blocks to process."));
        give(steve, Material.STONE, 10);
        // This box is 1000 x 256 x 1000 blocks, far over the 4096 cap, and nothing is placed, not
        // even at its corner (0,0,0).
        select(steve, 0, 0, 0, 999, 255, 999);
        slot(steve, PLACE);
        act(steve, 0);
        assertTrue(said(steve).contains("chat: BuilderWand > Your selection is too large. Max: 4096 blocks."));
        assertEquals(Material.AIR, at(0, 0, 0));
        select(steve, 0, 64, 0, 0, 64, 0);
        // The selection was made while the wand was held; clearing the wands afterwards lets the
        // mine button be clicked, and the action then finds no wand.
        run(server.getConsoleSender(), "bw clear Steve");
        act(steve, MINE);
        assertTrue(said(steve).contains("chat: BuilderWand > No wand found in your inventory."));
    }

    @Test
    void aWornOutWandStopsAndNeedsRepairBelowMaxLevel() {
        set("wands.tier-1.max-durability", 2);
        ItemStack wand = wand(steve, 1);
        give(steve, Material.STONE, 10);
        give(steve, Material.IRON_INGOT, 16);
        assertTrue(instant(PLACE).contains("action bar: Needs repair!"));
        assertEquals(List.of(Material.STONE, Material.STONE, Material.AIR), List.of(at(0, 64, 0), at(0, 64, 1), at(1, 64, 0)));
        assertTrue(lore(wand).contains("Durability: 0/2"));
        // A tier 1 wand is not repaired from the 16 iron ingots it carries, so all of them stay.
        assertEquals(16, count(steve, Material.IRON_INGOT));
        select(steve, 5, 64, 5, 5, 64, 5);
        slot(steve, PLACE);
        act(steve, 0);
        List<String> lines = said(steve);
        // A worn-out wand refuses even a one-block selection, and the repair notice is the last
        // line said.
        assertEquals("action bar: Needs repair!", lines.get(lines.size() - 1));
        assertEquals(Material.AIR, at(5, 64, 5));
    }

    @Test
    void aMaxLevelWandAutoRepairsFromTheTiersRepairCost() {
        set("wands.tier-10.max-durability", 3);
        ItemStack wand = wand(steve, 10);
        give(steve, Material.STONE, 10);
        give(steve, Material.EXPERIENCE_BOTTLE, 16);
        set("max-selection-volume", 0);
        set("building-mode", "instant");
        select(steve, 0, 64, 0, 4, 64, 0);
        slot(steve, PLACE);
        act(steve, 0);
        // All 16 bottles are used for one repair, x = 4 ends as stone, and the wand finishes at 0
        // of 3 durability, with 4 placed blocks and one repair counted.
        assertTrue(said(steve).contains("action bar: Auto repaired wand using 16x Experience bottle"));
        assertEquals(0, count(steve, Material.EXPERIENCE_BOTTLE));
        assertEquals(Material.STONE, at(4, 64, 0));
        assertTrue(lore(wand).contains("Durability: 0/3"));
        assertTrue(run(steve, "bw stats").containsAll(List.of("chat: Placed blocks: 4", "chat: Times repaired: 1")));
    }

    @Test
    void realisticModeSpreadsTheWorkOverTicksWithProgress() {
        wand(steve, 1);
        give(steve, Material.STONE, 10);
        select(steve, 0, 64, 0, 1, 64, 1);
        slot(steve, PLACE);
        act(steve, 0);
        // Right after the first tick nothing is done yet: the ten-cell progress bar is all dots at
        // 0% and the durability bar is full.
        assertTrue(said(steve).contains("action bar: Progress: .......... 0% | Durability: ||||||||||"));
        server.tick(2);
        // Two ticks later the first block is in but (1,64,1) is not; six more ticks finish the box
        // and the bar reads 100%.
        assertEquals(List.of(Material.STONE, Material.AIR), List.of(at(0, 64, 0), at(1, 64, 1)));
        server.tick(6);
        assertEquals(Material.STONE, at(1, 64, 1));
        assertTrue(said(steve).contains("action bar: Progress: |||||||||| 100% | Durability: ||||||||||"));
    }
}
