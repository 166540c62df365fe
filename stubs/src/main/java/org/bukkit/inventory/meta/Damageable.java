// Stand-in of the Paper API: the damage an item has taken; every item meta is one.
package org.bukkit.inventory.meta;

public interface Damageable {
    int getDamage();

    void setDamage(int damage);
}
