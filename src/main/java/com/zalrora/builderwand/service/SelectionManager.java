package com.zalrora.builderwand.service;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Keeps each player's two corners, set by wand clicks, and turns them into the box of blocks
 * between them.
 */
public final class SelectionManager {
    private final Map<UUID, Block> pos1 = new HashMap<>();
    private final Map<UUID, Block> pos2 = new HashMap<>();

    public void setPos1(Player player, Block block) {
        pos1.put(player.getUniqueId(), block);
    }

    public void setPos2(Player player, Block block) {
        pos2.put(player.getUniqueId(), block);
    }

    /**
     * Every block of the box, both corners included, in x, then y, then z order: (0,64,0) to
     * (1,65,2) gives 2 x 2 x 3 = 12 blocks, the 4th being (0,65,0). Each block is made when it
     * is read, so a 1000 x 256 x 1000 box costs nothing until a caller walks it. Its size is
     * capped at Integer.MAX_VALUE. Empty while a corner is unset or the corners lie in different
     * worlds.
     */
    public List<Block> region(Player player) {
        Block a = pos1.get(player.getUniqueId());
        Block b = pos2.get(player.getUniqueId());
        if (a == null || b == null || a.getWorld() != b.getWorld()) return List.of();
        int minX = Math.min(a.getX(), b.getX()), minY = Math.min(a.getY(), b.getY()), minZ = Math.min(a.getZ(), b.getZ());
        long sizeY = Math.abs((long) a.getY() - b.getY()) + 1, sizeZ = Math.abs((long) a.getZ() - b.getZ()) + 1;
        long volume = (Math.abs((long) a.getX() - b.getX()) + 1) * sizeY * sizeZ;
        return new AbstractList<>() {
            @Override
            public Block get(int index) {
                Objects.checkIndex(index, size());
                return a.getWorld().getBlockAt((int) (minX + index / (sizeY * sizeZ)), (int) (minY + index / sizeZ % sizeY), (int) (minZ + index % sizeZ));
            }

            @Override
            public int size() { return (int) Math.min(volume, Integer.MAX_VALUE); }
        };
    }
}
