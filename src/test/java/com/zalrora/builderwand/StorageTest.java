/*
 * Walks the storage menu. It pages through materials, opens a material's item pages, takes and
 * drops stacks, and checks that the stored counts survive a restart. It also checks that taking is
 * capped by free inventory room and refused when the inventory is full.
 */
package com.zalrora.builderwand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class StorageTest extends PluginTest {
    Inventory view() {
        return steve.getOpenInventory().getTopInventory();
    }

    @Test
    void storageViewsPageTakeDropAndPersistAcrossARestart() throws Exception {
        store(steve, Map.of(Material.STONE, 3000, Material.DIRT, 3));
        run(steve, "bw storage");
        // DIRT is listed before STONE.
        assertEquals(List.of(Material.DIRT, Material.STONE), List.of(view().getItem(0).getType(), view().getItem(1).getType()));
        assertEquals("Amount: 3000 | Click to open", lore(view().getItem(1)));
        slot(steve, 53);
        assertEquals("BuilderWand Storage #2", title(steve));
        slot(steve, 45);
        slot(steve, 1);
        assertEquals("BuilderWand Items #1", title(steve));
        // Each items page holds 45 stacks, in slots 0 to 44. The first page of 3000 stone is
        // therefore 2880, leaving 120 for the next.
        assertEquals(64, view().getItem(44).getAmount());
        slot(steve, 52);
        assertEquals("BuilderWand Items #2", title(steve));
        // The 120 left split into a stack of 64 and one of 56.
        assertEquals(List.of(64, 56), List.of(view().getItem(0).getAmount(), view().getItem(1).getAmount()));
        slot(steve, 45);
        assertEquals("BuilderWand Items #1", title(steve));
        slot(steve, 52);
        slot(steve, 1);
        // Slot 1 on page 2 is the 56 stack, and taking it leaves 3000 - 56 = 2944 stored.
        assertEquals(56, count(steve, Material.STONE));
        assertEquals(2944, stored(Material.STONE));
        slot(steve, 49);
        List<Item> dropped = server.getWorld().getDroppedItems();
        assertEquals(1, dropped.size());
        assertEquals(64, dropped.get(0).getItemStack().getAmount());
        // The dropped stack appears 1.62 above the player's feet at y 64, which is the standing
        // eye height.
        assertEquals(65.62, dropped.get(0).getLocation().getY(), 1e-9);
        // Dropping one 64 stack leaves 2944 - 64 = 2880.
        assertEquals(2880, stored(Material.STONE));
        slot(steve, 53);
        assertEquals("BuilderWand Storage #1", title(steve));

        restart();
        set("auto-store-items", true);
        run(steve, "bw storage");
        // The 2880 left after the take and the drop is still there after the restart.
        assertEquals("Amount: 2880 | Click to open", lore(view().getItem(1)));
    }

    @Test
    void takingIsCappedByFreeRoomAndRefusedWithAFullInventory() throws Exception {
        store(steve, Map.of(Material.STONE, 100));
        // Filling slots 0 to 34 leaves one of the 36 main slots for the 60 stone below, so only 4
        // more can fit.
        for (int slot = 0; slot < 35; slot++) steve.getInventory().setItem(slot, new org.bukkit.inventory.ItemStack(Material.DIRT, 64));
        give(steve, Material.STONE, 60);
        run(steve, "bw storage");
        // Raw slot 54 is in the player's own inventory below the 54-slot menu, so the storage page
        // stays open.
        slot(steve, 54);
        assertEquals("BuilderWand Storage #1", title(steve));
        slot(steve, 0);
        slot(steve, 54);
        assertEquals(60, count(steve, Material.STONE));
        slot(steve, 0);
        // The take is capped at the 4 free places, so 64 are held and 100 - 4 = 96 stay stored.
        assertEquals(64, count(steve, Material.STONE));
        assertEquals(96, stored(Material.STONE));
        // Discards the messages so far, so the next said call holds only what the refused take
        // sends.
        said(steve);
        slot(steve, 0);
        assertTrue(said(steve).contains("chat: BuilderWand > Your inventory is full."));
        assertEquals(96, stored(Material.STONE));
    }
}
