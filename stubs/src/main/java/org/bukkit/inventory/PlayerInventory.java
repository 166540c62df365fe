// Stand-in of the Paper API: a player's 41 slots: 36 main slots (0-8 the hotbar), four armour slots and the off hand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(Player owner) { super(owner, 41, "Inventory"); }

    @Override
    public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }

    /** The held stack itself, or a loose AIR stack when the held slot is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setHeldItemSlot(int slot) { this.heldSlot = slot; }
}
