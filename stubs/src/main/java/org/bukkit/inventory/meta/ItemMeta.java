// Stand-in of the Paper API: an item's name, lore, flags, damage and persistent data, equal by value.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private int damage;
    private PersistentDataContainer container = new PersistentDataContainer();

    /** Host side: an empty meta; every item meta is Damageable, as on a server. */
    public static ItemMeta create() { return new Any(); }

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }


    public PersistentDataContainer getPersistentDataContainer() { return container; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = create();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.flags = EnumSet.copyOf(flags);
        copy.damage = damage;
        copy.container = container.copy();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // Enchantments are not part of this meta, unlike Paper's, where they live in the meta;
        // ItemStack keeps them and compares them itself.
        return other instanceof ItemMeta meta && Objects.equals(meta.displayName, displayName) && Objects.equals(meta.lore, lore)
                && meta.flags.equals(flags) && meta.damage == damage && meta.container.equals(container);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, damage); }

    private static final class Any extends ItemMeta implements Damageable {
        @Override public int getDamage() { return ((ItemMeta) this).damage; }
        @Override public void setDamage(int damage) { ((ItemMeta) this).damage = damage; }
    }
}
