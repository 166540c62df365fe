/*
 * Reads plugin settings and message texts from the plugin config, falling back to built-in
 * defaults when a key is absent. Messages pass through Text.color, and message also puts the
 * configured prefix in front. reload rewrites parts of the config in place and saves it: every
 * message text, the upgrade XP costs, the per-tier repair costs and the tier feature lists. Hand
 * edits to those keys are therefore replaced on each reload. Per-level getters read keys under
 * "wands.tier-<level>".
 */
package com.zalrora.builderwand.util;

import com.zalrora.builderwand.BuilderWand;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

public final class ConfigManager {
    private final BuilderWand plugin;
    /**
     * Message key to default text. reload writes these into the config, and raw uses them as the
     * fallback.
     */
    private final Map<String, String> defaults = new HashMap<>();

    public ConfigManager(BuilderWand plugin) {
        this.plugin = plugin;
        this.defaults.put("prefix", "&6BuilderWand &8> ");
        this.defaults.put("no-permission", "&cYou do not have permission.");
        this.defaults.put("player-only", "&cOnly players can use this.");
        this.defaults.put("wand-given", "&aGave a wand to &e{player}&a.");
        this.defaults.put("wand-upgraded", "&aSet &e{player}&a's wand level to &b{level}&a.");
        this.defaults.put("wand-upgraded-self", "&aYour wand is now level &b{level}&a.");
        this.defaults.put("wand-cleared", "&aCleared &e{player}&a's wands.");
        this.defaults.put("wand-reset", "&aReset &e{player}&a's wand.");
        this.defaults.put("reload", "&aConfiguration reloaded.");
        this.defaults.put("needs-repair", "&cNeeds repair!");
        this.defaults.put("pos1", "&7Pos1: &b{x}&7, &b{y}&7, &b{z}");
        this.defaults.put("pos2", "&7Pos2: &b{x}&7, &b{y}&7, &b{z}");
        this.defaults.put("feature-locked", "&cThis feature is locked for your wand level.");
        this.defaults.put("selection-missing", "&cSelect Pos1 and Pos2 first.");
        this.defaults.put("selection-too-large", "&cYour selection is too large. Max: {max} blocks.");
        this.defaults.put("missing-tool", "&cYou need a matching tool in your inventory.");
        this.defaults.put("missing-items", "&cYou do not have the required items.");
        this.defaults.put("tool-broke", "&cOne of your tools broke.");
        this.defaults.put("selected-block", "&aSelected block: &e{block}");
        this.defaults.put("already-max", "&cThis wand is already max level.");
        this.defaults.put("no-wand", "&cNo wand found in your inventory.");
        this.defaults.put("upgrade-missing", "&cMissing upgrade requirements: &e{requirements}&c.");
        this.defaults.put("repair-missing", "&cYou need {amount} {material} to repair this wand.");
        this.defaults.put("repaired", "&aYour wand has been fully repaired.");
        this.defaults.put("crafted", "&aCrafted &e{item}&a.");
        this.defaults.put("nothing-to-do", "&cThere are no valid blocks to process.");
        this.defaults.put("action-started", "&aStarting action: &e{action}&a.");
        this.defaults.put("inventory-full", "&cYour inventory is full.");
    }

    /**
     * Keys outside the ones written or removed here keep their current values. The feature loop
     * reads maxLevel from the same config after the earlier writes.
     */
    public void reload() {
        for (Map.Entry<String, String> entry : this.defaults.entrySet()) {
            plugin.getConfig().set("messages." + entry.getKey(), entry.getValue());
        }

        // Indexed by tier level. The loop starts at 2, so the first two entries are never read.
        // Example: tier-4 gets 22 XP levels and tier-10 gets 95.
        int[] costs = {0, 0, 8, 14, 22, 30, 38, 48, 60, 75, 95};
        for (int level = 2; level <= 10; level++) {
            plugin.getConfig().set("upgrade-costs.tier-" + level + ".xp-levels", costs[level]);
        }
        // Removing the flat key leaves repairCost to read the tier table, and repairIronCost then
        // falls back to 16.
        plugin.getConfig().set("repair.iron-ingots", null);
        plugin.getConfig().set("repair.tier-costs.tier-1.material", "IRON_INGOT");
        plugin.getConfig().set("repair.tier-costs.tier-1.amount", 16);
        plugin.getConfig().set("repair.tier-costs.tier-2.material", "IRON_INGOT");
        plugin.getConfig().set("repair.tier-costs.tier-2.amount", 24);
        plugin.getConfig().set("repair.tier-costs.tier-3.material", "IRON_INGOT");
        plugin.getConfig().set("repair.tier-costs.tier-3.amount", 32);
        plugin.getConfig().set("repair.tier-costs.tier-4.material", "GOLD_INGOT");
        plugin.getConfig().set("repair.tier-costs.tier-4.amount", 24);
        plugin.getConfig().set("repair.tier-costs.tier-5.material", "GOLD_INGOT");
        plugin.getConfig().set("repair.tier-costs.tier-5.amount", 32);
        plugin.getConfig().set("repair.tier-costs.tier-6.material", "DIAMOND");
        plugin.getConfig().set("repair.tier-costs.tier-6.amount", 8);
        plugin.getConfig().set("repair.tier-costs.tier-7.material", "DIAMOND");
        plugin.getConfig().set("repair.tier-costs.tier-7.amount", 16);
        plugin.getConfig().set("repair.tier-costs.tier-8.material", "NETHERITE_SCRAP");
        plugin.getConfig().set("repair.tier-costs.tier-8.amount", 4);
        plugin.getConfig().set("repair.tier-costs.tier-9.material", "NETHERITE_SCRAP");
        plugin.getConfig().set("repair.tier-costs.tier-9.amount", 8);
        plugin.getConfig().set("repair.tier-costs.tier-10.material", "EXPERIENCE_BOTTLE");
        plugin.getConfig().set("repair.tier-costs.tier-10.amount", 16);
        // Writes back the current value, or false if unset, so the key appears in the saved file
        // without changing an existing choice.
        plugin.getConfig().set("auto-store-items", plugin.getConfig().getBoolean("auto-store-items", false));
        plugin.getConfig().set("repair.xp-levels", null);
        plugin.getConfig().set("particles", null);
        plugin.getConfig().set("player-particle-colors", null);
        // For each tier up to maxLevel, removes "plant", "planting" and "draining" in any case,
        // then adds "drain" from tier 5 up when no case-insensitive match is present. Example:
        // tier-6 with [place, Plant] becomes [place, drain].
        for (int level = 1; level <= maxLevel(); level++) {
            List<String> features = plugin.getConfig().getStringList("wands.tier-" + level + ".unlock-features");
            features.removeIf(feature -> feature.equalsIgnoreCase("plant") || feature.equalsIgnoreCase("planting") || feature.equalsIgnoreCase("draining"));
            if (level >= 5 && features.stream().noneMatch(feature -> feature.equalsIgnoreCase("drain"))) features.add("drain");
            plugin.getConfig().set("wands.tier-" + level + ".unlock-features", features);
        }
        // Without this save the rewritten values would stay only in memory.
        plugin.saveConfig();
    }

    /**
     * The prefix and the message are joined before coloring, so color codes at the end of the
     * prefix carry into the message text.
     */
    public String message(String key) {
        return Text.color(raw("prefix") + raw(key));
    }

    public String rawMessage(String key) {
        return Text.color(raw(key));
    }

    private String raw(String key) {
        // Fallback chain: the config value, then the built-in default, then the key itself.
        // Example: an unknown key "foo" yields "foo".
        return plugin.getConfig().getString("messages." + key, this.defaults.getOrDefault(key, key));
    }

    public String wandName(int level) {
        return Text.color(plugin.getConfig().getString("wands.tier-" + level + ".name", "&6Builder Wand"));
    }

    public int blocksPerClick(int level) {
        // The blocks-per-second key wins, then blocks-per-click, then the level number itself.
        return plugin.getConfig().getInt("wands.tier-" + level + ".blocks-per-second", plugin.getConfig().getInt("wands.tier-" + level + ".blocks-per-click", level));
    }

    public double speed(int level) {
        return plugin.getConfig().getDouble("wands.tier-" + level + ".speed", 1.0D);
    }

    public int maxDurability(int level) {
        return plugin.getConfig().getInt("wands.tier-" + level + ".max-durability", 100);
    }

    /**
     * Lowercased into a set, so callers can check membership with lowercase names regardless of
     * the case written in the config.
     */
    public Set<String> features(int level) {
        Set<String> features = new HashSet<>();
        for (String feature : plugin.getConfig().getStringList("wands.tier-" + level + ".unlock-features")) {
            features.add(feature.toLowerCase());
        }
        return features;
    }

    public List<String> wandLore() {
        return plugin.getConfig().getStringList("item-lores.wand");
    }

    public int maxLevel() {
        return plugin.getConfig().getInt("max-wand-level", 10);
    }

    public int mendingBreakAt() {
        return plugin.getConfig().getInt("mending-break-at", 1);
    }

    public boolean realistic() {
        // True when building-mode is unset or equals "realistic" ignoring case. Any other value
        // gives false.
        return plugin.getConfig().getString("building-mode", "realistic").equalsIgnoreCase("realistic");
    }

    public long ticksPerAction(double wandSpeed) {
        // Speed is clamped to at least 0.1, and the result to at least 1 tick. Example: speed 0.5
        // gives 2 ticks, speed 4 rounds 0.25 to 0 and becomes 1, and speed 0 gives 10.
        return Math.max(1L, Math.round(1.0D / Math.max(0.1D, wandSpeed)));
    }

    public int maxSelectionVolume() {
        return plugin.getConfig().getInt("max-selection-volume", -1);
    }

    public boolean autoStoreItems() {
        return plugin.getConfig().getBoolean("auto-store-items", false);
    }

    public int upgradeXpCost(int level) {
        // The default is level * 3, at least 1. Because reload writes tiers 2–10, the default
        // applies only to other levels.
        return plugin.getConfig().getInt("upgrade-costs.tier-" + level + ".xp-levels", Math.max(1, level * 3));
    }

    public int repairXpCost() {
        return plugin.getConfig().getInt("repair.xp-levels", 5);
    }

    public int repairDurability() {
        return plugin.getConfig().getInt("repair.durability", 100);
    }

    public int repairIronCost() {
        return plugin.getConfig().getInt("repair.iron-ingots", 16);
    }

    public RepairCost repairCost(int level) {
        String path = "repair.tier-costs.tier-" + level;
        String materialName = plugin.getConfig().getString(path + ".material");
        // Without a material key the cost is iron ingots at repairIronCost. A name that does not
        // match a material also falls back to iron ingots, but keeps the configured amount, which
        // is raised to at least 1. Example: after reload, tier-8 costs 4 NETHERITE_SCRAP.
        if (materialName == null) return new RepairCost(Material.IRON_INGOT, repairIronCost());
        Material material = Material.matchMaterial(materialName);
        if (material == null) material = Material.IRON_INGOT;
        int amount = Math.max(1, plugin.getConfig().getInt(path + ".amount", repairIronCost()));
        return new RepairCost(material, amount);
    }

    /**
     * Pairs a repair material with the amount of it required.
     */
    public record RepairCost(Material material, int amount) {}
}
