// Stand-in of the Paper API: numbered slots that hand out their own stacks, so changing a stack changes the inventory.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; this.slots = new ItemStack[size]; this.title = title; }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return slots.length; }
    /** Host side: the title a view of this inventory shows. */
    public String getTitle() { return title; }

    /** A stack whose amount fell to 0, or air, is gone: the slot reads null. */
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        if (item != null && (item.getAmount() <= 0 || item.getType().isAir())) slots[slot] = item = null;
        return item;
    }

    /** Stores a copy, as a server does. */
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null ? null : item.clone(); }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    /** The slots that addItem fills: all of them here, the 36 main slots of a player's. */
    public ItemStack[] getStorageContents() { return getContents(); }

    public boolean contains(Material material) {
        return Arrays.stream(getContents()).anyMatch(item -> item != null && item.getType() == material);
    }

    /**
     * Tops up similar stacks to their max stack size, then fills empty slots in order; what does
     * not fit comes back under the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        int room = getStorageContents().length;
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            int max = items[i].getMaxStackSize();
            for (int slot = 0; slot < room && amount > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here == null || !here.isSimilar(items[i]) || here.getAmount() >= max) continue;
                int moved = Math.min(amount, max - here.getAmount());
                here.setAmount(here.getAmount() + moved);
                amount -= moved;
            }
            for (int slot = 0; slot < room && amount > 0; slot++) {
                if (getItem(slot) != null) continue;
                ItemStack placed = items[i].clone();
                placed.setAmount(Math.min(amount, max));
                slots[slot] = placed;
                amount -= placed.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    /** Takes each argument's amount from similar stacks in slot order; what was missing comes back. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here == null || !here.isSimilar(items[i])) continue;
                int taken = Math.min(amount, here.getAmount());
                here.setAmount(here.getAmount() - taken);
                amount -= taken;
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
