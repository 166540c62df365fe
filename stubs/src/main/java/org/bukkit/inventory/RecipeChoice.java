// Stand-in of the Paper API: what may fill an ingredient slot.
package org.bukkit.inventory;

public interface RecipeChoice {
    /** Only an item equal to this one. */
    record ExactChoice(ItemStack getItemStack) implements RecipeChoice {
    }

    record MaterialChoice(org.bukkit.Material getMaterial) implements RecipeChoice {
    }
}
