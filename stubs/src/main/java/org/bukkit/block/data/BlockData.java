// Stand-in of the Paper API: the state of a block; water and lava carry Levelled data.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();

    /** Host side: fresh data for a material, a source (level 0) for water and lava. */
    static BlockData of(Material material) {
        if (material == Material.WATER || material == Material.LAVA) return new Liquid(material, 0);
        return new Plain(material);
    }

    record Plain(Material getMaterial) implements BlockData {
        @Override
        public BlockData clone() { return this; }
    }

    final class Liquid implements Levelled {
        private final Material material;
        private int level;

        Liquid(Material material, int level) { this.material = material; this.level = level; }

        @Override public Material getMaterial() { return material; }
        @Override public int getLevel() { return level; }
        @Override public void setLevel(int level) { this.level = level; }
        @Override public BlockData clone() { return new Liquid(material, level); }
    }
}
