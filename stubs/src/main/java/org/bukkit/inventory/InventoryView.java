// Stand-in of the Paper API: what a player sees while a menu is open: the menu on top, the player's inventory below.
package org.bukkit.inventory;

public final class InventoryView {
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) { this.top = top; this.bottom = bottom; }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return top.getTitle(); }
}
