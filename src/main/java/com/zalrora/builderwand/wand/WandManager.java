/*
 * Creates, reads, re-levels, damages and repairs builder wands, which are ordinary axe items whose
 * state lives in the item's persistent data container. readData recognises a wand: tagged items
 * are decoded from their keys, and untagged axes fall back to parsing the display name and lore.
 * damageWand, setLevel, repair and addStat read the data, derive a new WandData through its
 * with-methods, then call writeData, which rewrites tags, name, lore and flags. Blocks per click,
 * speed, max durability and features always come from the config for the level, never from the
 * item.
 */
package com.zalrora.builderwand.wand;

import com.zalrora.builderwand.BuilderWand;
import com.zalrora.builderwand.util.ActionBars;
import com.zalrora.builderwand.util.ConfigManager;
import com.zalrora.builderwand.util.ProgressBars;
import com.zalrora.builderwand.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class WandManager {
    /**
     * Legacy lore lines are matched after colour codes are stripped, and the whole line must
     * match, so a line such as 'Level: 5' yields 5, ignoring case.
     */
    private static final Pattern LEGACY_LEVEL_PATTERN = Pattern.compile("(?i).*level\\s*:\\s*(\\d+).*");
    /**
     * Captures letters and underscores after 'type:', e.g. 'Type: mining' gives 'mining', which
     * WandType.from then resolves.
     */
    private static final Pattern LEGACY_TYPE_PATTERN = Pattern.compile("(?i).*type\\s*:\\s*([a-z_]+).*");

    private final BuilderWand plugin;
    private final ConfigManager config;
    /**
     * All keys are namespaced to the plugin; the presence of wandKey marks an item as a tagged
     * wand, and upgraderKey marks the upgrader item.
     */
    private final NamespacedKey wandKey;
    private final NamespacedKey levelKey;
    private final NamespacedKey typeKey;
    private final NamespacedKey durabilityKey;
    private final NamespacedKey placedKey;
    private final NamespacedKey minedKey;
    private final NamespacedKey drainedKey;
    private final NamespacedKey repairedKey;
    private final NamespacedKey createdAtKey;
    private final NamespacedKey upgraderKey;

    public WandManager(BuilderWand plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        this.wandKey = new NamespacedKey(plugin, "builderwand");
        this.levelKey = new NamespacedKey(plugin, "level");
        this.typeKey = new NamespacedKey(plugin, "type");
        this.durabilityKey = new NamespacedKey(plugin, "durability");
        this.placedKey = new NamespacedKey(plugin, "placed");
        this.minedKey = new NamespacedKey(plugin, "mined");
        this.drainedKey = new NamespacedKey(plugin, "drained");
        this.repairedKey = new NamespacedKey(plugin, "repaired");
        this.createdAtKey = new NamespacedKey(plugin, "created_at");
        this.upgraderKey = new NamespacedKey(plugin, "wand_upgrader");
    }

    /**
     * Builds a wand at full durability with zeroed stats; the level is clamped first, so the
     * config lookups and the axe material always use a level inside the configured range.
     */
    public ItemStack createWand(int level, WandType type) {
        int safeLevel = clampLevel(level);
        WandData data = new WandData(
                safeLevel,
                type,
                config.blocksPerClick(safeLevel),
                config.speed(safeLevel),
                config.maxDurability(safeLevel),
                config.maxDurability(safeLevel),
                config.features(safeLevel),
                emptyStats()
        );
        ItemStack item = new ItemStack(materialForLevel(safeLevel));
        writeData(item, data);
        return item;
    }

    /**
     * Returns empty for null or meta-less items; items without the wand tag go through legacy
     * parsing, so an untagged axe with a matching name or lore still counts as a wand.
     */
    public Optional<WandData> readData(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return Optional.empty();
        }

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        if (!container.has(wandKey, PersistentDataType.BYTE)) {
            return readLegacyData(item, meta);
        }

        // Missing tags default to level 1, BUILDING and full durability for the level; only level,
        // type, durability and stats are read from the item, and everything else is looked up in
        // the config.
        int level = clampLevel(container.getOrDefault(levelKey, PersistentDataType.INTEGER, 1));
        WandType type = WandType.from(container.getOrDefault(typeKey, PersistentDataType.STRING, WandType.BUILDING.id()));
        int durability = container.getOrDefault(durabilityKey, PersistentDataType.INTEGER, config.maxDurability(level));
        return Optional.of(new WandData(
                level,
                type,
                config.blocksPerClick(level),
                config.speed(level),
                durability,
                config.maxDurability(level),
                config.features(level),
                stats(container)
        ));
    }

    /**
     * The upgrader is recognised only by the upgraderKey byte; its name and lore play no part in
     * isUpgrader.
     */
    public ItemStack createUpgrader() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Text.color("&6Wand Upgrader"));
        meta.setLore(Text.color(List.of("&7Used to upgrade BuilderWands")));
        meta.getPersistentDataContainer().set(upgraderKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isUpgrader(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer().has(upgraderKey, PersistentDataType.BYTE);
    }

    public boolean isWand(ItemStack item) {
        return readData(item).isPresent();
    }

    /**
     * Converts an untagged legacy axe to the tagged format in place; returns true only when a
     * conversion happened, and false for non-wands and items that are already tagged.
     */
    public boolean migrateLegacyWand(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta.getPersistentDataContainer().has(wandKey, PersistentDataType.BYTE)) {
            return false;
        }

        Optional<WandData> legacyData = readLegacyData(item, meta);
        if (legacyData.isEmpty()) {
            return false;
        }

        // The material is reset to match the parsed level before writing, e.g. a stone axe whose
        // lore says 'Level: 8' becomes a diamond axe.
        item.setType(materialForLevel(legacyData.get().level()));
        writeData(item, legacyData.get());
        return true;
    }

    /**
     * Overwrites every tag and regenerates the name and lore from data, so the lore placeholders
     * show the durability and level just written.
     */
    public void writeData(ItemStack item, WandData data) {
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(wandKey, PersistentDataType.BYTE, (byte) 1);
        container.set(levelKey, PersistentDataType.INTEGER, data.level());
        container.set(typeKey, PersistentDataType.STRING, data.type().id());
        container.set(durabilityKey, PersistentDataType.INTEGER, data.durability());
        container.set(placedKey, PersistentDataType.LONG, data.stats().placed());
        container.set(minedKey, PersistentDataType.LONG, data.stats().mined());
        container.set(drainedKey, PersistentDataType.LONG, data.stats().drained());
        container.set(repairedKey, PersistentDataType.LONG, data.stats().repaired());
        container.set(createdAtKey, PersistentDataType.LONG, data.stats().createdAt());

        meta.setDisplayName(config.wandName(data.level()));
        meta.setLore(lore(data));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // The vanilla damage value is held at zero because wand wear is tracked in the durability
        // tag instead.
        if (meta instanceof Damageable damageable) {
            damageable.setDamage(0);
        }
        item.setItemMeta(meta);
    }

    /**
     * Returns true only when the wand is still above zero durability after the hit. Non-wands
     * return false, and a wand already at zero or reaching zero sends the needs-repair action bar,
     * e.g. durability 3 minus 5 gives -2, which is stored as 0.
     */
    public boolean damageWand(Player player, ItemStack item, int amount) {
        Optional<WandData> optional = readData(item);
        if (optional.isEmpty()) {
            return false;
        }
        WandData data = optional.get();
        if (data.durability() <= 0) {
            ActionBars.send(player, config.rawMessage("needs-repair"));
            return false;
        }

        int newDurability = data.durability() - amount;
        if (newDurability <= 0) {
            writeData(item, data.withDurability(0));
            ActionBars.send(player, config.rawMessage("needs-repair"));
            return false;
        }

        writeData(item, data.withDurability(newDurability));
        return true;
    }

    /**
     * Items that are not wands are reported as broken, as are wands with zero durability.
     */
    public boolean isBroken(ItemStack item) {
        return readData(item).map(data -> data.durability() <= 0).orElse(true);
    }

    /**
     * Does nothing for non-wands; it changes the axe material as well as the data, and withLevel
     * keeps the durability but fits it into 1..the new max.
     */
    public void setLevel(ItemStack item, int level) {
        readData(item).ifPresent(data -> {
            int safeLevel = clampLevel(level);
            item.setType(materialForLevel(safeLevel));
            writeData(item, data.withLevel(
                    safeLevel,
                    config.blocksPerClick(safeLevel),
                    config.speed(safeLevel),
                    config.maxDurability(safeLevel),
                    config.features(safeLevel)
            ));
        });
    }

    /**
     * Adds amount to durability, capped at max by withDurability, and raises the repair counter by
     * one whatever the amount, e.g. 90 of 100 plus 25 gives 100.
     */
    public void repair(ItemStack item, int amount) {
        readData(item).ifPresent(data -> writeData(item, data
                .withDurability(data.durability() + amount)
                .withStats(data.stats().withRepair())));
    }

    public void repairFull(ItemStack item) {
        readData(item).ifPresent(data -> writeData(item, data
                .withDurability(data.maxDurability())
                .withStats(data.stats().withRepair())));
    }

    /**
     * Amounts of zero or below are ignored. Feature names match case-insensitively, and an unknown
     * name still rewrites the wand with unchanged stats.
     */
    public void addStat(ItemStack item, String feature, long amount) {
        if (amount <= 0) {
            return;
        }
        readData(item).ifPresent(data -> {
            WandStats stats = switch (feature.toLowerCase(Locale.ROOT)) {
                case "place" -> data.stats().withPlaced(amount);
                case "mine" -> data.stats().withMined(amount);
                case "drain" -> data.stats().withDrained(amount);
                default -> data.stats();
            };
            writeData(item, data.withStats(stats));
        });
    }

    /**
     * Rewrites every wand in online players' inventories so the name and lore follow the current
     * config; empty slots are null and readData skips them. Legacy wands get tags here but keep
     * their material.
     */
    public void refreshOnlineWands() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (ItemStack item : player.getInventory().getContents()) {
                readData(item).ifPresent(data -> writeData(item, data));
            }
        }
    }

    /**
     * Clamps into 1..the configured max level, e.g. 0 becomes 1, and 99 with a max of 10 becomes
     * 10.
     */
    public int clampLevel(int level) {
        return Math.max(1, Math.min(config.maxLevel(), level));
    }

    /**
     * Tiers: levels 1-3 stone, 4-6 iron, 7-9 diamond, 10 and above netherite.
     */
    private Material materialForLevel(int level) {
        if (level >= 10) {
            return Material.NETHERITE_AXE;
        }
        if (level >= 7) {
            return Material.DIAMOND_AXE;
        }
        if (level >= 4) {
            return Material.IRON_AXE;
        }
        return Material.STONE_AXE;
    }

    /**
     * Recognises an untagged wand only when the item is an axe and a level can be found. A missing
     * type becomes BUILDING, durability starts full and stats start empty, since such items carry
     * none of these tags.
     */
    private Optional<WandData> readLegacyData(ItemStack item, ItemMeta meta) {
        if (!isWandMaterial(item.getType())) {
            return Optional.empty();
        }

        Optional<Integer> level = legacyLevel(meta);
        if (level.isEmpty()) {
            return Optional.empty();
        }

        int safeLevel = clampLevel(level.get());
        WandType type = legacyType(meta).map(WandType::from).orElse(WandType.BUILDING);
        return Optional.of(new WandData(
                safeLevel,
                type,
                config.blocksPerClick(safeLevel),
                config.speed(safeLevel),
                config.maxDurability(safeLevel),
                config.maxDurability(safeLevel),
                config.features(safeLevel),
                emptyStats()
        ));
    }

    private WandStats emptyStats() {
        return new WandStats(0L, 0L, 0L, 0L, System.currentTimeMillis());
    }

    /**
     * createdAt defaults to the current time when absent, so an item without that tag gets a fresh
     * timestamp on each read until writeData stores one.
     */
    private WandStats stats(PersistentDataContainer container) {
        return new WandStats(
                container.getOrDefault(placedKey, PersistentDataType.LONG, 0L),
                container.getOrDefault(minedKey, PersistentDataType.LONG, 0L),
                container.getOrDefault(drainedKey, PersistentDataType.LONG, 0L),
                container.getOrDefault(repairedKey, PersistentDataType.LONG, 0L),
                container.getOrDefault(createdAtKey, PersistentDataType.LONG, System.currentTimeMillis())
        );
    }

    /**
     * The display name is checked first against the configured name for each level in turn;
     * otherwise the first lore line matching the level pattern wins, and digits too large for an
     * int fall back to level 1.
     */
    private Optional<Integer> legacyLevel(ItemMeta meta) {
        if (meta.hasDisplayName()) {
            String displayName = meta.getDisplayName();
            for (int level = 1; level <= config.maxLevel(); level++) {
                if (displayName.equals(config.wandName(level))) {
                    return Optional.of(level);
                }
            }
        }
        if (!meta.hasLore()) {
            return Optional.empty();
        }
        for (String line : meta.getLore()) {
            Matcher matcher = LEGACY_LEVEL_PATTERN.matcher(plain(line));
            if (matcher.matches()) {
                return Optional.of(parseInt(matcher.group(1), 1));
            }
        }
        return Optional.empty();
    }

    private Optional<String> legacyType(ItemMeta meta) {
        if (!meta.hasLore()) {
            return Optional.empty();
        }
        for (String line : meta.getLore()) {
            Matcher matcher = LEGACY_TYPE_PATTERN.matcher(plain(line));
            if (matcher.matches()) {
                return Optional.of(matcher.group(1));
            }
        }
        return Optional.empty();
    }

    /**
     * Any material whose name ends in _AXE qualifies, including wooden and golden axes.
     */
    private boolean isWandMaterial(Material material) {
        String name = material.name();
        return name.endsWith("_AXE");
    }

    private int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Strips ampersand and section-sign colour or format codes so lore can be matched as plain
     * text; null becomes an empty string.
     */
    private String plain(String value) {
        return value == null ? "" : value
                .replaceAll("(?i)&[0-9A-FK-OR]", "")
                .replaceAll("\\u00A7[0-9A-FK-ORa-fk-or]", "")
                .trim();
    }

    /**
     * Replaces the placeholders in each configured lore line; speed always has one decimal with a
     * dot, e.g. a speed of 2 shows as 2.0, and the durability bar has 10 segments.
     */
    private List<String> lore(WandData data) {
        List<String> lore = new ArrayList<>();
        for (String line : config.wandLore()) {
            lore.add(Text.color(line
                    .replace("{level}", String.valueOf(data.level()))
                    .replace("{blocks}", String.valueOf(data.blocksPerClick()))
                    .replace("{speed}", String.format(Locale.US, "%.1f", data.speed()))
                    .replace("{durability}", String.valueOf(data.durability()))
                    .replace("{max_durability}", String.valueOf(data.maxDurability()))
                    .replace("{bar}", ProgressBars.bar(data.durability(), data.maxDurability(), 10))
                    .replace("{type}", data.type().id())));
        }
        return lore;
    }
}
