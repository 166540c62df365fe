// Stand-in of the Paper API: an item lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class Item {
    private final Location location;
    private final ItemStack stack;
    private Vector velocity;

    public Item(Location location, ItemStack stack) { this.location = location; this.stack = stack; }

    public ItemStack getItemStack() { return stack; }
    public Location getLocation() { return location; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
}
