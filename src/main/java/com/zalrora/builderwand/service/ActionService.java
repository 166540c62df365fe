/*
 * Runs the wand's block actions: place, drain, mine and path. Each entry finds a wand and takes
 * the player's selection, or just the clicked block, as its targets. It then hands run a per-block
 * change that returns SUCCESS, SKIP or STOP. run checks the wand's data, repair state, unlocked
 * feature and the selection size limit. It then applies the changes either at once or through a
 * repeating scheduler task, charging wand durability and recording stats for each success. Started
 * tasks are kept in a list so cancelAll can stop them.
 */
package com.zalrora.builderwand.service;

import com.zalrora.builderwand.BuilderWand;
import com.zalrora.builderwand.util.ActionBars;
import com.zalrora.builderwand.util.ConfigManager;
import com.zalrora.builderwand.util.ProgressBars;
import com.zalrora.builderwand.wand.WandData;
import com.zalrora.builderwand.wand.WandManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class ActionService {
    /**
     * SUCCESS counts the block and charges the wand. SKIP moves to the next block at no cost. STOP
     * ends the whole run.
     */
    private enum ActionResult { SUCCESS, SKIP, STOP }
    private interface BlockChange { ActionResult apply(Block block); }

    private final BuilderWand plugin;
    private final ConfigManager config;
    private final WandManager wandManager;
    private final SelectionManager selectionManager;
    private final StorageManager storageManager;
    /**
     * Holds the timer tasks started in realistic mode, so cancelAll can stop them.
     */
    private final List<BukkitTask> tasks = new ArrayList<>();

    public ActionService(BuilderWand plugin, ConfigManager config, WandManager wandManager, SelectionManager selectionManager, StorageManager storageManager) {
        this.plugin = plugin; this.config = config; this.wandManager = wandManager; this.selectionManager = selectionManager; this.storageManager = storageManager;
    }

    public void place(Player player, Block origin, Material material) {
        ItemStack wand = findWand(player);
        if (wand == null) { player.sendMessage(config.message("no-wand")); return; }
        List<Block> targets = selectedBlocks(player, origin);
        // Each block is checked again at apply time, because in realistic mode the world can
        // change before a block's turn. A wand damage of 1.0 costs one durability point per block
        // placed.
        run(player, "place", targets, 1.0D, block -> {
            if (!hasWand(player, wand)) return ActionResult.STOP;
            if (!canPlaceInto(block)) return ActionResult.SKIP;
            // One item is used per block, and the run stops at the first block the player cannot
            // pay for.
            if (!consumeBlock(player, material)) { player.sendMessage(config.message("missing-items")); return ActionResult.STOP; }
            block.setType(material);
            return ActionResult.SUCCESS;
        }, wand);
    }

    public void drain(Player player, Block origin) {
        ItemStack wand = findWand(player);
        if (wand == null) { player.sendMessage(config.message("no-wand")); return; }
        // Pre-filtering to source liquids means the empty-selection check and the progress total
        // count only drainable blocks.
        List<Block> targets = selectedBlocks(player, origin).stream().filter(this::isSourceLiquid).toList();
        // A damage of 0.5 charges one durability point for every two blocks drained.
        run(player, "drain", targets, 0.5D, block -> {
            if (!hasWand(player, wand)) return ActionResult.STOP;
            if (!isSourceLiquid(block)) return ActionResult.SKIP;
            block.setType(Material.AIR);
            return ActionResult.SUCCESS;
        }, wand);
    }

    public void mine(Player player, Block origin) {
        ItemStack wand = findWand(player);
        if (wand == null) { player.sendMessage(config.message("no-wand")); return; }
        // Targets are kept only if they are solid, breakable and have a usable matching tool in
        // the inventory, so the progress total reflects blocks that can actually be mined.
        List<Block> targets = selectedBlocks(player, origin).stream()
                .filter(block -> !block.getType().isAir() && !block.isLiquid())
                .filter(this::isBreakable)
                .filter(block -> toolFor(player, block.getType()) != null)
                .toList();
        run(player, "mine", targets, 0.5D, block -> {
            if (!hasWand(player, wand)) return ActionResult.STOP;
            if (block.getType().isAir() || block.isLiquid()) return ActionResult.SKIP;
            ItemStack tool = toolFor(player, block.getType());
            if (tool == null) return ActionResult.SKIP;
            if (!isBreakable(block) || !breakBlock(player, block, tool)) return ActionResult.SKIP;
            // A tool that can no longer be used, or that breaks, ends the run with STOP rather
            // than going on to the next block.
            return damageTool(player, tool) ? ActionResult.SUCCESS : ActionResult.STOP;
        }, wand);
    }

    public void path(Player player, Block origin) {
        ItemStack wand = findWand(player);
        if (wand == null) { player.sendMessage(config.message("no-wand")); return; }
        // Only grass, dirt and coarse dirt become path blocks; other types never enter the target
        // list.
        List<Block> targets = selectedBlocks(player, origin).stream()
                .filter(block -> block.getType() == Material.GRASS_BLOCK || block.getType() == Material.DIRT || block.getType() == Material.COARSE_DIRT)
                .toList();
        run(player, "path", targets, 1.0D, block -> {
            if (!hasWand(player, wand)) return ActionResult.STOP;
            if (block.getType() != Material.GRASS_BLOCK && block.getType() != Material.DIRT && block.getType() != Material.COARSE_DIRT) return ActionResult.SKIP;
            block.setType(Material.DIRT_PATH);
            return ActionResult.SUCCESS;
        }, wand);
    }

    /**
     * Cancels the running tasks. Finished ones are also pruned from the list each time a task
     * starts.
     */
    public void cancelAll() { tasks.forEach(BukkitTask::cancel); tasks.clear(); }

    /**
     * The checks run in this order: wand data, repair state, unlocked feature, empty target list,
     * size limit. The first one that fails sends a message and does nothing else.
     */
    private void run(Player player, String feature, List<Block> blocks, double wandDamage, BlockChange change, ItemStack wand) {
        WandData data = wandManager.readData(wand).orElse(null);
        if (data == null) { player.sendMessage(config.message("no-wand")); return; }
        if (wandManager.isBroken(wand)) { ActionBars.send(player, config.rawMessage("needs-repair")); return; }
        if (!data.hasFeature(feature)) { player.sendMessage(config.message("feature-locked")); return; }
        if (blocks.isEmpty()) { player.sendMessage(config.message("nothing-to-do")); return; }
        int max = config.maxSelectionVolume();
        // A limit of zero or less turns the cap off. With a limit of 1000 and 1500 targets, the
        // action is refused and 1000 is filled into the message.
        if (max > 0 && blocks.size() > max) { player.sendMessage(config.message("selection-too-large").replace("{max}", String.valueOf(max))); return; }
        // The targets are copied so the task's index walks a fixed list, whatever the caller's
        // list does later.
        List<Block> targets = new ArrayList<>(blocks);
        progress(player, 0, targets.size(), data);

        // In instant mode every block is applied in this call, and stats are added once with the
        // total count.
        if (!config.realistic()) {
            int done = apply(player, wand, targets, wandDamage, change, data);
            wandManager.addStat(wand, feature, done);
            // Data is read again so the durability bar shows the damage just taken.
            progress(player, done, targets.size(), wandManager.readData(wand).orElse(data));
            return;
        }

        // The timer period depends on the wand's speed; each run of the task spends a budget built
        // from blocksPerClick.
        long period = config.ticksPerAction(data.speed());
        BukkitTask task = new BukkitRunnable() {
            private int index; private int done; private double budget; private double wandDamageBank;
            @Override public void run() {
                // The task cancels itself on the first run after the last target has been handled.
                if (index >= targets.size()) { cancel(); return; }
                // Accumulate fractional actions per tick; only whole actions are executed
                budget += Math.max(0.1D, data.blocksPerClick() / 20.0D);
                int actions = (int) Math.floor(budget);
                if (actions <= 0) return;
                budget -= actions;
                for (int i = 0; i < actions && index < targets.size(); i++) {
                    if (!hasWand(player, wand)) { cancel(); return; }
                    Block block = targets.get(index++);
                    ActionResult result = change.apply(block);
                    if (result == ActionResult.STOP) { cancel(); return; }
                    if (result != ActionResult.SUCCESS) continue;
                    // The bank carries fractional wand damage across blocks. At 0.5 per block, the
                    // first success leaves 0.5 and the second reaches 1.0, which charges one point
                    // and resets the bank to zero.
                    wandDamageBank += wandDamage;
                    while (wandDamageBank >= 1.0D) {
                        if (!damageWandForAction(player, wand, 1)) { cancel(); return; }
                        wandDamageBank -= 1.0D;
                    }
                    done++;
                    wandManager.addStat(wand, feature, 1);
                    player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_PLACE, 0.25F, 1.4F);
                    // A wand that becomes broken during the batch stops the task at once.
                    if (wandManager.isBroken(wand)) { cancel(); return; }
                }
                // The progress bar is refreshed once per run, not once per block, and uses freshly
                // read data.
                wandManager.readData(wand).ifPresent(current -> progress(player, done, targets.size(), current));
            }
        }.runTaskTimer(plugin, 0L, period);
        // Finished tasks are dropped before the new one is added, so the list only grows with
        // tasks that may still be running.
        tasks.removeIf(BukkitTask::isCancelled);
        tasks.add(task);
    }

    /**
     * Does the same per-block work as the timed task, but synchronously. It returns the number of
     * successes. If the wand cannot be charged, even after an auto repair, it returns the count
     * reached so far.
     */
    private int apply(Player player, ItemStack wand, List<Block> targets, double wandDamage, BlockChange change, WandData data) {
        int done = 0; double wandDamageBank = 0.0D;
        for (Block block : targets) {
            ActionResult result = change.apply(block);
            if (result == ActionResult.STOP) break;
            if (result != ActionResult.SUCCESS) continue;
            wandDamageBank += wandDamage;
            while (wandDamageBank >= 1.0D) {
                if (!damageWandForAction(player, wand, 1)) return done;
                wandDamageBank -= 1.0D;
            }
            done++;
            if (wandManager.isBroken(wand)) break;
        }
        return done;
    }

    private void progress(Player player, int current, int max, WandData data) {
        // An empty total shows 100%. For 3 of 8 blocks, 37.5 rounds to 38.
        int percent = max == 0 ? 100 : (int) Math.round(current * 100.0D / max);
        ActionBars.send(player, "&aProgress: &f" + ProgressBars.bar(current, max, 10) + " &e" + percent + "% &8| &bDurability: &f" + ProgressBars.bar(data.durability(), data.maxDurability(), 10));
    }

    /**
     * Materials with negative hardness, such as bedrock, count as unbreakable.
     */
    private boolean isBreakable(Block block) { return block.getType().getHardness() >= 0.0F; }

    private boolean canPlaceInto(Block block) {
        Material type = block.getType();
        if (type.isAir()) return true;
        String name = type.name();
        // Matching is by substring of the enum name. Any material whose name contains a listed
        // fragment counts as replaceable, including full blocks such as GRASS_BLOCK.
        return name.contains("GRASS") || name.contains("FERN") || name.contains("FLOWER") || name.contains("SAPLING")
                || name.contains("MUSHROOM") || name.contains("VINES") || name.contains("SEAGRASS") || name.contains("KELP")
                || name.contains("CORAL") || name.contains("TULIP") || name.contains("ORCHID") || name.contains("ALLIUM")
                || name.contains("DAISY") || name.contains("DANDELION") || name.contains("POPPY") || name.contains("ROOTS")
                || name.contains("SPROUTS") || name.contains("BUSH") || type == Material.SNOW || type == Material.FIRE
                || type == Material.WATER || type == Material.LAVA;
    }

    private boolean isSourceLiquid(Block block) {
        if (block.getType() != Material.WATER && block.getType() != Material.LAVA) return false;
        // Level 0 of a Levelled liquid is a source block; flowing liquid has a higher level.
        return block.getBlockData() instanceof Levelled levelled && levelled.getLevel() == 0;
    }

    private List<Block> selectedBlocks(Player player, Block fallback) {
        List<Block> selection = selectionManager.region(player);
        // An empty selection falls back to the single clicked block.
        return selection.isEmpty() ? List.of(fallback) : selection;
    }

    private ItemStack toolFor(Player player, Material block) {
        String wanted = wantedTool(block);
        // Storage slots are scanned in order and the first match wins. Wands and tools that
        // canUseTool refuses are passed over. Suffix matching keeps "_AXE" from matching pickaxes.
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || wandManager.isWand(item)) continue;
            if (item.getType().name().endsWith(wanted) && canUseTool(player, item)) return item;
        }
        return null;
    }

    private String wantedTool(Material block) {
        String name = block.name();
        // Name fragments are checked in order, shovel first and then axe; anything else needs a
        // pickaxe. Sandstone holds "SAND" but needs a pickaxe.
        if (name.contains("DIRT") || name.contains("GRASS") || (name.contains("SAND") && !name.contains("SANDSTONE")) || name.contains("GRAVEL") || name.contains("CLAY") || name.contains("SNOW")) return "_SHOVEL";
        if (name.contains("LOG") || name.contains("WOOD") || name.contains("PLANKS") || name.contains("STEM") || name.contains("HYPHAE")) return "_AXE";
        return "_PICKAXE";
    }

    private boolean isTool(ItemStack item) {
        String name = item.getType().name();
        return name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL") || name.endsWith("_AXE");
    }

    private void removeOne(Player player, Material material) { player.getInventory().removeItem(new ItemStack(material, 1)); }
    private boolean consumeBlock(Player player, Material material) {
        // Creative players place blocks without using items.
        if (player.getGameMode() == GameMode.CREATIVE) return true;
        // If the inventory has none of the material, the storage manager is asked for one instead.
        if (!player.getInventory().contains(material)) return storageManager.takeForBuilding(player, material, 1);
        removeOne(player, material);
        return true;
    }
    private int count(Player player, Material material) { int total = 0; for (ItemStack item : player.getInventory().getStorageContents()) if (item != null && item.getType() == material) total += item.getAmount(); return total; }

    /**
     * Returns false when the tool cannot be used or breaks, which makes mine stop. With Unbreaking
     * 3 there is a 3 in 4 chance that no damage is taken.
     */
    private boolean damageTool(Player player, ItemStack item) {
        if (player.getGameMode() == GameMode.CREATIVE) return true;
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable damageable)) return true;
        if (!canUseTool(player, item)) return false;

        int unbreaking = item.getEnchantmentLevel(Enchantment.UNBREAKING);
        if (unbreaking > 0 && Math.random() < unbreaking / (unbreaking + 1.0D)) return true;

        int nextDamage = damageable.getDamage() + 1;
        // A tool whose next damage would reach its maximum durability is removed by setting its
        // amount to zero.
        if (nextDamage >= item.getType().getMaxDurability()) {
            item.setAmount(0);
            player.sendMessage(config.message("tool-broke"));
            return false;
        }
        damageable.setDamage(nextDamage);
        item.setItemMeta(meta);
        return true;
    }

    /**
     * If charging the wand fails, one auto repair is tried, and then the charge is tried once
     * more.
     */
    private boolean damageWandForAction(Player player, ItemStack wand, int amount) {
        if (wandManager.damageWand(player, wand, amount)) return true;
        if (!autoRepair(player, wand)) return false;
        return wandManager.damageWand(player, wand, amount);
    }

    private boolean autoRepair(Player player, ItemStack wand) {
        WandData data = wandManager.readData(wand).orElse(null);
        // Only wands at the configured maximum level repair themselves, and only if the player has
        // the full repair cost in storage slots.
        if (data == null || data.level() != config.maxLevel()) return false;
        ConfigManager.RepairCost cost = config.repairCost(data.level());
        if (!has(player, cost.material(), cost.amount())) return false;
        take(player, cost.material(), cost.amount());
        wandManager.repairFull(wand);
        player.updateInventory();
        ActionBars.send(player, "&aAuto repaired wand using &e" + cost.amount() + "x " + clean(cost.material()));
        return true;
    }

    private boolean breakBlock(Player player, Block block, ItemStack tool) {
        // Drops are worked out with the tool before the block is cleared; after it is set to air
        // there would be nothing to drop.
        List<ItemStack> drops = new ArrayList<>(block.getDrops(tool));
        if (storageManager.enabled()) storageManager.store(player, drops);
        else drops.forEach(item -> block.getWorld().dropItemNaturally(block.getLocation(), item));
        block.setType(Material.AIR);
        return true;
    }

    private boolean canUseTool(Player player, ItemStack item) {
        if (player.getGameMode() == GameMode.CREATIVE) return true;
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable damageable)) return true;
        // The tool must keep more durability than the reserve. With 1561 maximum and 1555 damage,
        // 6 is left. That passes the default reserve of 1, but fails with Mending and a
        // mendingBreakAt of 10.
        int reservedDamage = hasMending(item) ? Math.max(1, config.mendingBreakAt()) : 1;
        return remainingDurability(item, damageable) > reservedDamage;
    }

    private boolean hasMending(ItemStack item) {
        return item.containsEnchantment(Enchantment.MENDING);
    }

    private int remainingDurability(ItemStack item, Damageable damageable) {
        return item.getType().getMaxDurability() - damageable.getDamage();
    }

    /**
     * Returns true if the inventory's full contents hold this exact stack or any wand item.
     */
    private boolean hasWand(Player player, ItemStack wand) { for (ItemStack item : player.getInventory().getContents()) if (item == wand || wandManager.isWand(item)) return true; return false; }
    /**
     * The main hand is checked first, then storage slots in order. The found wand is migrated
     * before it is returned.
     */
    private ItemStack findWand(Player player) {
        ItemStack main = player.getInventory().getItemInMainHand();
        if (wandManager.isWand(main)) { wandManager.migrateLegacyWand(main); return main; }
        for (ItemStack item : player.getInventory().getStorageContents()) if (wandManager.isWand(item)) { wandManager.migrateLegacyWand(item); return item; }
        return null;
    }

    private boolean has(Player player, Material material, int amount) { int total = 0; for (ItemStack item : player.getInventory().getStorageContents()) if (item != null && item.getType() == material) total += item.getAmount(); return total >= amount; }
    /**
     * Takes the amount from several stacks in turn until it is covered; autoRepair calls has
     * first, so enough items are present.
     */
    private void take(Player player, Material material, int amount) { int left = amount; for (ItemStack item : player.getInventory().getStorageContents()) { if (item == null || item.getType() != material) continue; int used = Math.min(item.getAmount(), left); item.setAmount(item.getAmount() - used); left -= used; if (left <= 0) return; } }
    /**
     * Turns an enum name into display text; for example, NETHERITE_INGOT becomes "Netherite
     * ingot".
     */
    private String clean(Material material) { String text = material.name().toLowerCase().replace('_', ' '); return text.substring(0, 1).toUpperCase() + text.substring(1); }
}
