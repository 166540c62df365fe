/*
 * Adds the wand crafting recipes to the server. A shaped recipe makes a level 1 building wand, and
 * another shaped recipe makes the upgrader item. Shapeless recipes then raise a building wand one
 * level at a time, up to 10. Each upgrade needs the exact wand of the level below, an upgrader, a
 * material that depends on the tier, and an experience bottle. Every recipe key sits under the
 * plugin's namespace.
 */
package com.zalrora.builderwand.service;

import com.zalrora.builderwand.BuilderWand;
import com.zalrora.builderwand.wand.WandManager;
import com.zalrora.builderwand.wand.WandType;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;

public final class RecipeService {
    private final BuilderWand plugin;
    private final WandManager wandManager;

    public RecipeService(BuilderWand plugin, WandManager wandManager) { this.plugin = plugin; this.wandManager = wandManager; }

    public void register() {
        plugin.getServer().addRecipe(baseRecipe());
        plugin.getServer().addRecipe(upgraderRecipe());
        // Levels 2 to 10 give nine upgrade recipes, eleven recipes in all.
        for (int level = 2; level <= 10; level++) plugin.getServer().addRecipe(upgradeRecipe(level));
    }

    private ShapedRecipe upgraderRecipe() {
        ItemStack result = wandManager.createUpgrader();
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "wand_upgrader"), result);
        // Diamonds go in the corners, experience bottles on the edges, and an amethyst shard in
        // the centre.
        recipe.shape("DED", "EAE", "DED");
        recipe.setIngredient('D', Material.DIAMOND);
        recipe.setIngredient('E', Material.EXPERIENCE_BOTTLE);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        return recipe;
    }

    private ShapedRecipe baseRecipe() {
        ItemStack result = wandManager.createWand(1, WandType.BUILDING);
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "tier_1_wand"), result);
        // The space in the bottom row leaves those corner slots empty, with the iron ingot in the
        // middle.
        recipe.shape("ADA", "SBS", " I ");
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        recipe.setIngredient('D', Material.DIAMOND);
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('B', Material.BLAZE_ROD);
        recipe.setIngredient('I', Material.IRON_INGOT);
        return recipe;
    }

    private ShapelessRecipe upgradeRecipe(int level) {
        ItemStack result = wandManager.createWand(level, WandType.BUILDING);
        ShapelessRecipe recipe = new ShapelessRecipe(new NamespacedKey(plugin, "tier_" + level + "_wand_upgrade"), result);
        // ExactChoice compares the whole item, meta included, so only a wand matching the freshly
        // created wand one level down is accepted.
        recipe.addIngredient(new RecipeChoice.ExactChoice(wandManager.createWand(level - 1, WandType.BUILDING)));
        recipe.addIngredient(new RecipeChoice.ExactChoice(wandManager.createUpgrader()));
        recipe.addIngredient(upgradeMaterial(level));
        recipe.addIngredient(Material.EXPERIENCE_BOTTLE);
        return recipe;
    }

    /**
     * Levels 2 and 3 use copper, 4 to 6 iron, 7 to 9 diamond, and 10 netherite.
     */
    private Material upgradeMaterial(int level) {
        if (level >= 10) return Material.NETHERITE_INGOT;
        if (level >= 7) return Material.DIAMOND;
        if (level >= 4) return Material.IRON_INGOT;
        return Material.COPPER_INGOT;
    }
}
