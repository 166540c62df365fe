// Stand-in of the Paper API: a place in a world; it reads and writes through to the world, so two Blocks of one place agree.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return getBlockData().getMaterial(); }

    /** Resets the data too: a new water block is a source. */
    public void setType(Material type) { world.setDataAt(x, y, z, BlockData.of(type)); }

    public BlockData getBlockData() {
        BlockData data = world.dataAt(x, y, z);
        return data == null ? BlockData.of(Material.AIR) : data.clone();
    }

    public void setBlockData(BlockData data) { world.setDataAt(x, y, z, data.clone()); }

    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

    /** One item of the block's own material, whatever the tool; none for air, liquids and fire. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        Material type = getType();
        if (type.isAir() || isLiquid() || type == Material.FIRE) return List.of();
        return List.of(new ItemStack(type));
    }
}
