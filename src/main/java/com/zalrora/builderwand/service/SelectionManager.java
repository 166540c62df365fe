package com.zalrora.builderwand.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
     * Every block of the box, both corners included: (0,64,0) to (1,65,2) gives 2 x 2 x 3 = 12
     * blocks. Empty while a corner is unset or the corners lie in different worlds.
     */
    public List<Block> region(Player player) {
        Block a = pos1.get(player.getUniqueId());
        Block b = pos2.get(player.getUniqueId());
        List<Block> blocks = new ArrayList<>();
        if (a == null || b == null || a.getWorld() != b.getWorld()) return blocks;
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                    blocks.add(a.getWorld().getBlockAt(x, y, z));
                }
            }
        }
        return blocks;
    }
}
