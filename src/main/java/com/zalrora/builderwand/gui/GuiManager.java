/*
 * Builds and handles the chest-style menus of a building wand: an action menu tied to a clicked
 * block, a block picker fed from the player's own items or from stored blocks, a player menu for
 * upgrading, repairing and crafting, and a recipe menu. Each menu is tagged with a WandInventory
 * holder carrying its MenuType, and onClick uses that tag to route the clicked item's material to
 * one handler per menu. openMain must run before any place, mine, drain or path click, because it
 * records the target block per player in the selected map that the handlers read. Costs are
 * checked against the player's main storage slots before anything is taken, and a nether star in
 * any recipe stands for Wand Upgrader items.
 */
package com.zalrora.builderwand.gui;

import com.zalrora.builderwand.BuilderWand;
import com.zalrora.builderwand.service.ActionService;
import com.zalrora.builderwand.service.StorageManager;
import com.zalrora.builderwand.util.ActionBars;
import com.zalrora.builderwand.util.ConfigManager;
import com.zalrora.builderwand.util.ProgressBars;
import com.zalrora.builderwand.util.Text;
import com.zalrora.builderwand.wand.WandData;
import com.zalrora.builderwand.wand.WandManager;
import com.zalrora.builderwand.wand.WandType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GuiManager implements Listener {
    private static final String MAIN_TITLE = "BuilderWand Actions";
    private static final String PLACE_TITLE = "Select Inventory Block";
    private static final String PLAYER_TITLE = "Wand Menu";
    private static final String RECIPE_TITLE = "Wand Recipes";

    private final BuilderWand plugin;
    private final ConfigManager config;
    private final WandManager wandManager;
    private final ActionService actionService;
    private final StorageManager storageManager;
    /**
     * Target block per player UUID, set by openMain and overwritten on each later call; the place,
     * mine, drain and path handlers read it and close the menu when it is absent.
     */
    private final Map<UUID, Block> selected = new LinkedHashMap<>();

    public GuiManager(BuilderWand plugin, ConfigManager config, WandManager wandManager, ActionService actionService, StorageManager storageManager) {
        this.plugin = plugin;
        this.config = config;
        this.wandManager = wandManager;
        this.actionService = actionService;
        this.storageManager = storageManager;
    }

    /**
     * Reads the wand only from the main hand, unlike openPlayerMenu, which also searches the
     * storage slots. If no wand data is found, data is null and the four options show no lock
     * state.
     */
    public void openMain(Player player, Block block) {
        selected.put(player.getUniqueId(), block);
        WandData data = wandManager.readData(player.getInventory().getItemInMainHand()).orElse(null);
        Inventory inv = Bukkit.createInventory(new WandInventory(MenuType.MAIN), 27, MAIN_TITLE);
        inv.setItem(10, option(Material.GRASS_BLOCK, "&aPlace", data, "place"));
        inv.setItem(12, option(Material.DIAMOND_PICKAXE, "&7Mine", data, "mine"));
        inv.setItem(14, option(Material.WATER_BUCKET, "&bDrain", data, "drain"));
        inv.setItem(16, option(Material.IRON_SHOVEL, "&6Path", data, "path"));
        player.openInventory(inv);
    }

    public void openPlayerMenu(Player player) {
        ItemStack wand = findWand(player);
        WandData data = wandManager.readData(wand).orElse(null);

        Inventory inv = Bukkit.createInventory(new WandInventory(MenuType.PLAYER), 27, PLAYER_TITLE);
        // At max level the next level is clamped to the max, so a level 10 wand with maxLevel 10
        // shows the cost of level 10 again; with no wand it shows level 1, whose ingredients come
        // from the default branch of upgradeIngredients (2x Copper ingot).
        int nextLevel = data == null ? 1 : Math.min(config.maxLevel(), data.level() + 1);
        List<String> upgradeLore = new ArrayList<>();
        upgradeLore.add("&7Left-click to upgrade");
        upgradeLore.add("&7Right-click to view recipes");
        upgradeLore.add("&7Cost: &e" + config.upgradeXpCost(nextLevel) + " XP levels");
        upgradeLore.addAll(upgradeRequirementLore(nextLevel));
        inv.setItem(10, item(Material.EXPERIENCE_BOTTLE, "&aUpgrade Wand", upgradeLore.toArray(String[]::new)));
        // With no wand, the repair line shows the level 1 repair cost.
        ConfigManager.RepairCost repairCost = config.repairCost(data == null ? 1 : data.level());
        inv.setItem(12, item(Material.ANVIL, "&bRepair Wand",
                "&7Needs: &e" + repairCost.amount() + " " + clean(repairCost.material()),
                "&7Restores the wand to full durability"));
        inv.setItem(14, item(Material.CRAFTING_TABLE, "&6Recipes", "&7View recipes and craft from the GUI"));
        inv.setItem(16, item(Material.STONE_AXE, "&6Craft Tier 1 Wand", "&7Click to craft your first wand"));
        inv.setItem(22, item(Material.BARRIER, "&cClose"));
        player.openInventory(inv);
    }

    /**
     * Lists the block items in the player's storage slots, one icon per material, in the first 45
     * slots. Further materials are left out so row six stays free for the storage button in slot
     * 49. The icon stack is capped at 64, while the lore shows the full count; for example, 200
     * cobblestone shows a stack of 64 with "Amount: 200".
     */
    private void openPlace(Player player) {
        Inventory inv = Bukkit.createInventory(new WandInventory(MenuType.PLACE), 54, PLACE_TITLE);
        int slot = 0;
        for (Map.Entry<Material, Integer> entry : inventoryBlocks(player).entrySet()) {
            if (slot >= 45) break;
            ItemStack item = new ItemStack(entry.getKey(), Math.min(64, entry.getValue()));
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(Text.color("&f" + clean(entry.getKey())));
            meta.setLore(Text.color(List.of("&7Amount: &e" + entry.getValue())));
            item.setItemMeta(meta);
            inv.setItem(slot++, item);
        }
        inv.setItem(49, item(Material.CHEST, "&eTake blocks from storage", "&7Use stored blocks for building"));
        player.openInventory(inv);
    }

    /**
     * Same layout as openPlace, but filled from the storage manager's stored blocks, with a back
     * arrow in slot 49.
     */
    private void openPlaceStorage(Player player) {
        Inventory inv = Bukkit.createInventory(new WandInventory(MenuType.PLACE_STORAGE), 54, PLACE_TITLE + " Storage");
        int slot = 0;
        for (Map.Entry<Material, Integer> entry : storageManager.storedBlocks(player).entrySet()) {
            if (slot >= 45) break;
            ItemStack item = new ItemStack(entry.getKey(), Math.min(64, entry.getValue()));
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(Text.color("&f" + clean(entry.getKey())));
            meta.setLore(Text.color(List.of("&7Stored: &e" + entry.getValue(), "&7Click to build using this block")));
            item.setItemMeta(meta);
            inv.setItem(slot++, item);
        }
        inv.setItem(49, item(Material.ARROW, "&7Back to inventory blocks"));
        player.openInventory(inv);
    }

    /**
     * The tier items in slots 28 to 34 are only information: handleRecipe has no case for their
     * materials, so clicking them does nothing.
     */
    private void openRecipes(Player player) {
        Inventory inv = Bukkit.createInventory(new WandInventory(MenuType.RECIPE), 54, RECIPE_TITLE);
        inv.setItem(10, item(Material.STONE_AXE, "&6Craft Tier 1 Wand", "&7Click to craft", "&7Needs: 2 Amethyst, 1 Diamond, 2 Stick, 1 Blaze Rod, 1 Iron Ingot"));
        inv.setItem(12, item(Material.NETHER_STAR, "&6Craft Wand Upgrader", "&7Click to craft", "&7Needs: 4 Diamond, 4 XP Bottle, 1 Amethyst"));
        inv.setItem(14, item(Material.EXPERIENCE_BOTTLE, "&aUpgrade Current Wand", "&7Click to upgrade using XP and materials", "&7Each tier needs stronger recipe-like materials"));
        inv.setItem(28, item(Material.COPPER_INGOT, "&eTier 2-3", "&7Copper, amethyst, iron/gold and a Wand Upgrader"));
        inv.setItem(30, item(Material.IRON_INGOT, "&fTier 4-6", "&7Iron, gold, diamond/emerald and more Upgraders"));
        inv.setItem(32, item(Material.DIAMOND, "&bTier 7-9", "&7Diamonds, emeralds, netherite materials and Upgraders"));
        inv.setItem(34, item(Material.NETHERITE_INGOT, "&5Tier 10", "&7Heavy netherite recipe with a Nether Star"));
        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Any click made by a player while the top view is one of these menus is cancelled first,
        // including clicks in the player's own inventory below, so no item can be moved into or
        // out of a menu.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getView().getTopInventory().getHolder() instanceof WandInventory holder)) return;
        event.setCancelled(true);
        // Only clicks on the top menu reach the handlers; the cancelled clicks on the bottom
        // inventory end here.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType().isAir()) return;

        switch (holder.type()) {
            case MAIN -> handleMain(player, clicked.getType());
            case PLACE -> handlePlace(player, clicked.getType(), event.getSlot());
            case PLACE_STORAGE -> handlePlaceStorage(player, clicked.getType(), event.getSlot());
            case PLAYER -> handlePlayer(player, clicked.getType(), event.isRightClick());
            case RECIPE -> handleRecipe(player, clicked.getType());
            default -> {
            }
        }
    }

    /**
     * Routes on the clicked icon's material, not its slot. Mine, drain and path close the menu and
     * then run the action on the next tick through the scheduler, so the action does not run
     * inside the click event.
     */
    private void handleMain(Player player, Material type) {
        Block block = selected.get(player.getUniqueId());
        if (block == null) {
            player.closeInventory();
            return;
        }

        switch (type) {
            case GRASS_BLOCK -> openPlace(player);
            case DIAMOND_PICKAXE -> {
                player.sendMessage(config.message("action-started").replace("{action}", "mine"));
                player.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () -> actionService.mine(player, block));
            }
            case WATER_BUCKET -> {
                player.sendMessage(config.message("action-started").replace("{action}", "drain"));
                player.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () -> actionService.drain(player, block));
            }
            case IRON_SHOVEL -> {
                player.sendMessage(config.message("action-started").replace("{action}", "path"));
                player.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () -> actionService.path(player, block));
            }
            default -> player.closeInventory();
        }
    }

    /**
     * Both the slot and the material are checked so that a chest listed among the player's blocks
     * in slots 0 to 44 is still treated as a block to build with, not as the storage button.
     */
    private void handlePlace(Player player, Material type, int slot) {
        if (slot == 49 && type == Material.CHEST) {
            openPlaceStorage(player);
            return;
        }

        Block block = selected.get(player.getUniqueId());
        // A non-block icon can only be the slot 49 button here; if the selected block is missing,
        // the menu just closes.
        if (block == null || !type.isBlock()) {
            player.closeInventory();
            return;
        }
        player.closeInventory();
        player.sendMessage(config.message("selected-block").replace("{block}", clean(type)));
        player.sendMessage(config.message("action-started").replace("{action}", "place"));
        Bukkit.getScheduler().runTask(plugin, () -> actionService.place(player, block, type));
    }

    /**
     * The arrow in slot 49 goes back to the inventory block list. Any other block icon starts a
     * place action in the same way as handlePlace.
     */
    private void handlePlaceStorage(Player player, Material type, int slot) {
        if (slot == 49 && type == Material.ARROW) {
            openPlace(player);
            return;
        }

        Block block = selected.get(player.getUniqueId());
        if (block == null || !type.isBlock()) {
            player.closeInventory();
            return;
        }
        player.closeInventory();
        player.sendMessage(config.message("selected-block").replace("{block}", clean(type)));
        player.sendMessage(config.message("action-started").replace("{action}", "place"));
        Bukkit.getScheduler().runTask(plugin, () -> actionService.place(player, block, type));
    }

    /**
     * The experience bottle depends on the mouse button: a right click opens the recipe menu, and
     * a left click upgrades. The barrier and any other item without a case close the menu.
     */
    private void handlePlayer(Player player, Material type, boolean rightClick) {
        if (type == Material.EXPERIENCE_BOTTLE) {
            if (rightClick) openRecipes(player); else upgrade(player);
            return;
        }
        if (type == Material.ANVIL) {
            repair(player);
            return;
        }
        if (type == Material.CRAFTING_TABLE) {
            openRecipes(player);
            return;
        }
        if (type == Material.STONE_AXE) {
            craftTierOne(player);
            return;
        }
        player.closeInventory();
    }

    private void handleRecipe(Player player, Material type) {
        if (type == Material.STONE_AXE) {
            craftTierOne(player);
            return;
        }
        if (type == Material.NETHER_STAR) {
            craftUpgrader(player);
            return;
        }
        if (type == Material.EXPERIENCE_BOTTLE) {
            upgrade(player);
        }
    }

    /**
     * Order matters: the XP level cost and every ingredient are checked before anything is taken,
     * so a failed check leaves the player unchanged. For example, a level 3 wand goes to level 4
     * for upgradeXpCost(4) levels plus 32 iron ingots, 16 gold ingots, 6 diamonds and 2 Wand
     * Upgraders.
     */
    private void upgrade(Player player) {
        ItemStack wand = findWand(player);
        WandData data = wandManager.readData(wand).orElse(null);
        if (data == null) {
            player.sendMessage(config.message("no-wand"));
            return;
        }
        if (data.level() >= config.maxLevel()) {
            player.sendMessage(config.message("already-max"));
            return;
        }
        int nextLevel = data.level() + 1;
        int cost = config.upgradeXpCost(nextLevel);
        if (player.getLevel() < cost || !hasUpgradeItems(player, nextLevel)) {
            // The requirements text lists only the shortfalls, built by missingRequirements.
            player.sendMessage(config.message("upgrade-missing")
                    .replace("{cost}", String.valueOf(cost))
                    .replace("{requirements}", missingRequirements(player, nextLevel)));
            return;
        }
        player.setLevel(player.getLevel() - cost);
        takeUpgradeItems(player, nextLevel);
        wandManager.setLevel(wand, nextLevel);
        player.sendMessage(config.message("wand-upgraded-self").replace("{level}", String.valueOf(nextLevel)));
        player.closeInventory();
    }

    /**
     * The cost comes from the wand's current level. After repairFull, the data is read again so
     * the action bar shows the new durability as a 10-segment bar and a count such as "250/250".
     */
    private void repair(Player player) {
        ItemStack wand = findWand(player);
        if (!wandManager.isWand(wand)) {
            player.sendMessage(config.message("no-wand"));
            return;
        }
        WandData data = wandManager.readData(wand).orElse(null);
        if (data == null) {
            player.sendMessage(config.message("no-wand"));
            return;
        }
        ConfigManager.RepairCost cost = config.repairCost(data.level());
        if (!has(player, cost.material(), cost.amount())) {
            player.sendMessage(config.message("repair-missing")
                    .replace("{amount}", String.valueOf(cost.amount()))
                    .replace("{material}", clean(cost.material())));
            return;
        }
        take(player, cost.material(), cost.amount());
        wandManager.repairFull(wand);
        wandManager.readData(wand).ifPresent(current -> ActionBars.send(player,
                "&bDurability: &f" + ProgressBars.bar(current.durability(), current.maxDurability(), 10) + " &a" + current.durability() + "/" + current.maxDurability()));
        // Sends the changed wand item to the client, since the repair edits an item already in the
        // inventory.
        player.updateInventory();
        player.sendMessage(config.message("repaired"));
        player.closeInventory();
    }

    /**
     * All five has checks must pass before any take runs, so nothing is consumed when one
     * ingredient is short. The new level 1 building wand goes into the first free slot.
     */
    private void craftTierOne(Player player) {
        if (has(player, Material.AMETHYST_SHARD, 2) && has(player, Material.DIAMOND, 1)
                && has(player, Material.STICK, 2) && has(player, Material.BLAZE_ROD, 1)
                && has(player, Material.IRON_INGOT, 1)) {
            take(player, Material.AMETHYST_SHARD, 2);
            take(player, Material.DIAMOND, 1);
            take(player, Material.STICK, 2);
            take(player, Material.BLAZE_ROD, 1);
            take(player, Material.IRON_INGOT, 1);
            // What does not fit in a full inventory is dropped at the player's feet, not lost.
            player.getInventory().addItem(wandManager.createWand(1, WandType.BUILDING)).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            player.sendMessage(config.message("crafted").replace("{item}", "Tier 1 Wand"));
        } else {
            player.sendMessage(config.message("missing-items"));
        }
    }

    /**
     * Same check-then-take pattern as craftTierOne, and any overflow is dropped at the player's
     * feet in the same way.
     */
    private void craftUpgrader(Player player) {
        if (has(player, Material.DIAMOND, 4) && has(player, Material.EXPERIENCE_BOTTLE, 4) && has(player, Material.AMETHYST_SHARD, 1)) {
            take(player, Material.DIAMOND, 4);
            take(player, Material.EXPERIENCE_BOTTLE, 4);
            take(player, Material.AMETHYST_SHARD, 1);
            player.getInventory().addItem(wandManager.createUpgrader()).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            player.sendMessage(config.message("crafted").replace("{item}", "Wand Upgrader"));
        } else {
            player.sendMessage(config.message("missing-items"));
        }
    }

    /**
     * Sums the amounts per block material over the main storage slots, so armor and off-hand slots
     * are not counted. The LinkedHashMap keeps the order in which each material first appears,
     * which is the order of the icons in openPlace.
     */
    private Map<Material, Integer> inventoryBlocks(Player player) {
        Map<Material, Integer> result = new LinkedHashMap<>();
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || !item.getType().isBlock()) continue;
            result.merge(item.getType(), item.getAmount(), Integer::sum);
        }
        return result;
    }

    /**
     * Returns false at the first ingredient the player lacks.
     */
    private boolean hasUpgradeItems(Player player, int level) {
        for (Ingredient ingredient : upgradeIngredients(level)) {
            if (!has(player, ingredient.material(), ingredient.amount())) return false;
        }
        return true;
    }

    /**
     * Takes ingredients without checking, so callers must call hasUpgradeItems first, as upgrade
     * does.
     */
    private void takeUpgradeItems(Player player, int level) {
        for (Ingredient ingredient : upgradeIngredients(level)) {
            take(player, ingredient.material(), ingredient.amount());
        }
    }

    /**
     * Fixed recipes for levels 2 to 10. Every other level falls back to a single ingredient from
     * upgradeMaterial and upgradeAmount; for example, level 1 gives 2 copper ingots and level 12
     * gives 24 netherite ingots.
     */
    private List<Ingredient> upgradeIngredients(int level) {
        return switch (level) {
            case 2 -> List.of(new Ingredient(Material.COPPER_INGOT, 16), new Ingredient(Material.AMETHYST_SHARD, 8), new Ingredient(Material.IRON_INGOT, 4), new Ingredient(Material.NETHER_STAR, 1));
            case 3 -> List.of(new Ingredient(Material.COPPER_INGOT, 32), new Ingredient(Material.AMETHYST_SHARD, 12), new Ingredient(Material.GOLD_INGOT, 8), new Ingredient(Material.NETHER_STAR, 1));
            case 4 -> List.of(new Ingredient(Material.IRON_INGOT, 32), new Ingredient(Material.GOLD_INGOT, 16), new Ingredient(Material.DIAMOND, 6), new Ingredient(Material.NETHER_STAR, 2));
            case 5 -> List.of(new Ingredient(Material.IRON_INGOT, 48), new Ingredient(Material.GOLD_INGOT, 24), new Ingredient(Material.DIAMOND, 10), new Ingredient(Material.NETHER_STAR, 2));
            case 6 -> List.of(new Ingredient(Material.IRON_BLOCK, 8), new Ingredient(Material.DIAMOND, 16), new Ingredient(Material.EMERALD, 8), new Ingredient(Material.NETHER_STAR, 3));
            case 7 -> List.of(new Ingredient(Material.DIAMOND, 32), new Ingredient(Material.EMERALD, 16), new Ingredient(Material.NETHERITE_SCRAP, 6), new Ingredient(Material.NETHER_STAR, 3));
            case 8 -> List.of(new Ingredient(Material.DIAMOND_BLOCK, 4), new Ingredient(Material.EMERALD_BLOCK, 2), new Ingredient(Material.NETHERITE_SCRAP, 12), new Ingredient(Material.NETHER_STAR, 4));
            case 9 -> List.of(new Ingredient(Material.DIAMOND_BLOCK, 6), new Ingredient(Material.EMERALD_BLOCK, 4), new Ingredient(Material.NETHERITE_INGOT, 4), new Ingredient(Material.NETHER_STAR, 5));
            case 10 -> List.of(new Ingredient(Material.NETHERITE_INGOT, 8), new Ingredient(Material.BEACON, 1), new Ingredient(Material.DIAMOND_BLOCK, 8), new Ingredient(Material.NETHER_STAR, 6));
            default -> List.of(new Ingredient(upgradeMaterial(level), upgradeAmount(level)));
        };
    }

    private Material upgradeMaterial(int level) {
        if (level >= 10) return Material.NETHERITE_INGOT;
        if (level >= 7) return Material.DIAMOND;
        if (level >= 4) return Material.IRON_INGOT;
        return Material.COPPER_INGOT;
    }

    private int upgradeAmount(int level) {
        // Twice the level, but never below 2, so levels 0 and 1 both give 2.
        return Math.max(2, level * 2);
    }

    /**
     * Turns the recipe into menu lore lines; a nether star entry is shown as Wand Upgrader.
     */
    private List<String> upgradeRequirementLore(int level) {
        List<String> lore = new ArrayList<>();
        lore.add("&7Needs:");
        for (Ingredient ingredient : upgradeIngredients(level)) {
            lore.add("&8- &e" + ingredient.amount() + "x &f" + ingredientName(ingredient.material()));
        }
        return lore;
    }

    /**
     * Checks the main hand first and then the storage slots in order, returning the first wand
     * found, or null when there is none.
     */
    private ItemStack findWand(Player player) {
        ItemStack main = player.getInventory().getItemInMainHand();
        if (wandManager.isWand(main)) return main;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (wandManager.isWand(item)) return item;
        }
        return null;
    }

    private boolean has(Player player, Material material, int amount) {
        // A nether star in a recipe stands for Wand Upgrader items
        if (material == Material.NETHER_STAR) {
            return countUpgraders(player) >= amount;
        }
        // Counts the material across all storage stacks, so amounts split over several stacks add
        // up.
        int found = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item != null && item.getType() == material) found += item.getAmount();
        }
        return found >= amount;
    }

    /**
     * Removes the amount from matching stacks in slot order until it is paid. A stack set to zero
     * is emptied. If fewer items are present than asked, everything present is taken and the
     * method stops without error.
     */
    private void take(Player player, Material material, int amount) {
        if (material == Material.NETHER_STAR) {
            takeUpgraders(player, amount);
            return;
        }
        // Running remainder; for example, taking 20 from stacks of 16 and 16 empties the first and
        // leaves 12 in the second.
        int left = amount;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType() != material) continue;
            int take = Math.min(item.getAmount(), left);
            item.setAmount(item.getAmount() - take);
            left -= take;
            if (left <= 0) return;
        }
    }

    /**
     * Builds an action icon; the Unlocked or Locked lore line is added only when wand data was
     * found.
     */
    private ItemStack option(Material material, String name, WandData data, String feature) {
        ItemStack item = item(material, name);
        ItemMeta meta = item.getItemMeta();
        if (data != null) {
            boolean unlocked = data.hasFeature(feature);
            meta.setLore(Text.color(List.of(unlocked ? "&aUnlocked" : "&cLocked")));
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Display name and lore pass through Text.color, so the '&' codes in the given strings are
     * turned into colours. Lore is set only when at least one line is given.
     */
    private ItemStack item(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Text.color(name));
        if (lore.length > 0) meta.setLore(Text.color(List.of(lore)));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Turns an enum name into a label with only the first letter in upper case, for example
     * DIAMOND_PICKAXE becomes "Diamond pickaxe".
     */
    private String clean(Material material) {
        String raw = material.name().toLowerCase().replace('_', ' ');
        return raw.substring(0, 1).toUpperCase() + raw.substring(1);
    }

    private String ingredientName(Material material) {
        if (material == Material.NETHER_STAR) return "Wand Upgrader";
        return clean(material);
    }

    /**
     * Counts every storage stack that the wand manager accepts as an upgrader, whatever its
     * material.
     */
    private int countUpgraders(Player player) {
        int found = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (wandManager.isUpgrader(item)) found += item.getAmount();
        }
        return found;
    }

    /**
     * Mirrors take, but matches Wand Upgrader items instead of a material.
     */
    private void takeUpgraders(Player player, int amount) {
        int left = amount;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (!wandManager.isUpgrader(item)) continue;
            int take = Math.min(item.getAmount(), left);
            item.setAmount(item.getAmount() - take);
            left -= take;
            if (left <= 0) return;
        }
    }

    /**
     * Builds the comma-separated shortfall list for the upgrade-missing message. For example, with
     * 10 of 16 copper ingots and 3 XP levels short, the result is "6x Copper ingot, 3 XP levels".
     */
    private String missingRequirements(Player player, int level) {
        List<String> missing = new ArrayList<>();
        for (Ingredient ingredient : upgradeIngredients(level)) {
            int has = ingredient.material() == Material.NETHER_STAR ? countUpgraders(player) : count(player, ingredient.material());
            if (has < ingredient.amount()) {
                missing.add((ingredient.amount() - has) + "x " + ingredientName(ingredient.material()));
            }
        }
        // Clamped at zero so a player with enough levels gets no XP entry.
        int xpMissing = Math.max(0, config.upgradeXpCost(level) - player.getLevel());
        if (xpMissing > 0) missing.add(xpMissing + " XP levels");
        return String.join(", ", missing);
    }

    /**
     * Same sum as the one in has, but it returns the count itself so missingRequirements can
     * report the difference.
     */
    private int count(Player player, Material material) {
        int found = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item != null && item.getType() == material) found += item.getAmount();
        }
        return found;
    }

    /**
     * One value per menu; onClick dispatches on it.
     */
    private enum MenuType {MAIN, PLACE, PLACE_STORAGE, PLAYER, RECIPE}

    /**
     * One recipe line: a material and the number required, with NETHER_STAR standing for Wand
     * Upgraders.
     */
    private record Ingredient(Material material, int amount) {
    }

    // Marker holder used to recognise this plugin's menus on click
    private record WandInventory(MenuType type) implements InventoryHolder {
        /**
         * The holder only carries the menu type for onClick to read; no inventory is returned from
         * it.
         */
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
