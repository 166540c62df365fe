// Stand-in of the Paper API: block data with a level; 0 is a source for liquids.
package org.bukkit.block.data;

public interface Levelled extends BlockData {
    int getLevel();

    void setLevel(int level);
}
