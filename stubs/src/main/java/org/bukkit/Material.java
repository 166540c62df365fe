// Stand-in of the Paper API: the materials BuilderWand names, with the game's block, hardness, stack and durability values.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0F), AMETHYST_SHARD, ANVIL(5F), ARROW, BARRIER(-1F), BEACON(3F), BLAZE_ROD, BOOK, CHEST(2.5F), COARSE_DIRT(0.5F),
    COPPER_INGOT, CRAFTING_TABLE(2.5F), DIAMOND, DIAMOND_AXE(1561), DIAMOND_BLOCK(5F), DIAMOND_PICKAXE(1561), DIRT(0.5F),
    DIRT_PATH(0.65F), DROPPER(3.5F), EMERALD, EMERALD_BLOCK(5F), EXPERIENCE_BOTTLE, FIRE(0F), GOLD_INGOT, GRASS_BLOCK(0.6F),
    HOPPER(3F), IRON_AXE(250), IRON_BLOCK(5F), IRON_INGOT, IRON_SHOVEL(250), LAVA(100F), NETHERITE_AXE(2031), NETHERITE_INGOT,
    NETHERITE_SCRAP, NETHER_STAR, SANDSTONE(0.8F), SNOW(0.1F), STICK, STONE(1.5F), STONE_AXE(131), WATER(100F), WATER_BUCKET(-2);

    private final boolean block;
    private final float hardness;
    private final int durability;

    Material() { this(false, 0, 0); }
    Material(float hardness) { this(true, hardness, 0); }
    /** A tool with its durability, or a bucket (-2): both stack to 1. */
    Material(int durability) { this(false, 0, durability); }
    Material(boolean block, float hardness, int durability) { this.block = block; this.hardness = hardness; this.durability = durability; }

    public boolean isBlock() { return block; }
    public boolean isAir() { return this == AIR; }
    public float getHardness() { return hardness; }
    public int getMaxStackSize() { return durability != 0 ? 1 : 64; }
    public short getMaxDurability() { return (short) Math.max(0, durability); }

    /** "stone", "minecraft:stone" and "STONE" all give STONE; an unknown name gives null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
