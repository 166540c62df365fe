// Stand-in of the Paper API: one world, a map of blocks (AIR until set) and the items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class World {
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Item> items = new ArrayList<>();

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Item dropItem(Location location, ItemStack item, Consumer<Item> function) {
        Item entity = new Item(location, item.clone());
        if (function != null) function.accept(entity);
        items.add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item, null); }

    /** Host side: the items lying in the world, oldest first. */
    public List<Item> getDroppedItems() { return items; }

    /** Host side, for Block: the data stored at a place, null for air. */
    public BlockData dataAt(int x, int y, int z) { return blocks.get(List.of(x, y, z)); }

    public void setDataAt(int x, int y, int z, BlockData data) {
        if (data == null || data.getMaterial().isAir()) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), data);
    }
}
