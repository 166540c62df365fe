// Stand-in of the Paper API: the enchantments BuilderWand reads.
package org.bukkit.enchantments;

public enum Enchantment { UNBREAKING, MENDING }
