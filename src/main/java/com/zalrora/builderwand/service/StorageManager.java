/*
 * Keeps a per-player tally of item counts that grows through store and shrinks through
 * takeForBuilding, taking stacks into the inventory, or dropping them in the world. The tally
 * lives in memory, keyed by player UUID and then by material. It is read from storage.yml once in
 * the constructor and rewritten in full after each change. As an inventory listener it runs two
 * 54-slot chest menus: a block list sorted by material name, whose icons open an item view of that
 * material laid out in full stacks. Both menus carry their page as a one-based "#n" title suffix,
 * which click handling parses back. The material shown in the item view is remembered per player
 * between clicks.
 */
package com.zalrora.builderwand.service;

import com.zalrora.builderwand.BuilderWand;
import com.zalrora.builderwand.util.ConfigManager;
import com.zalrora.builderwand.util.Text;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class StorageManager implements Listener {
    /**
     * onClick recognizes both menus only by these title prefixes, followed by " #" and the page
     * number, so the two strings must stay distinct as prefixes.
     */
    private static final String BLOCKS_TITLE = "BuilderWand Storage";
    private static final String ITEMS_TITLE = "BuilderWand Items";
    /**
     * Item slots per page are rows 0–4 of the 54-slot chest (slots 0–44), and the bottom row
     * (45–53) holds the controls.
     */
    private static final int PAGE_SIZE = 45;
    private final BuilderWand plugin;
    private final ConfigManager config;
    private final File file;
    /**
     * Maps each player to a map of material to count. take, drop and takeForBuilding remove an
     * entry once its count reaches zero instead of keeping a zero. Insertion order is the order
     * save writes the keys.
     */
    private final Map<UUID, Map<Material, Integer>> storage = new LinkedHashMap<>();
    /**
     * The title of the item view carries only the page, so onClick reads the material from here.
     * openItems overwrites each player's entry on every open.
     */
    private final Map<UUID, Material> openedMaterial = new LinkedHashMap<>();

    public StorageManager(BuilderWand plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        this.file = new File(plugin.getDataFolder(), "storage.yml");
        // Loading in the constructor fills the tally before any click or store call can read it.
        this.load();
    }

    public boolean enabled() {
        return this.config.autoStoreItems();
    }

    /**
     * Sums the amount of every non-null, non-air drop into the player's tally by material.
     * Example: drops of 64 and 10 STONE on an existing 5 give 79. Nothing happens, not even a
     * save, when auto-store is off or the list is empty.
     */
    public void store(Player player, List<ItemStack> drops) {
        if (!this.enabled() || drops.isEmpty()) return;
        Map<Material, Integer> playerStorage = this.storage.computeIfAbsent(player.getUniqueId(), ignored -> new LinkedHashMap<>());
        for (ItemStack drop : drops) {
            if (drop != null && !drop.getType().isAir()) {
                playerStorage.merge(drop.getType(), drop.getAmount(), Integer::sum);
            }
        }
        this.save();
    }

    public void open(Player player) {
        this.openBlocks(player, 0);
    }

    /**
     * Returns a new map holding only entries whose material is a block and whose count is
     * positive, so items such as ingots are left out. A player with nothing stored gets an empty
     * map.
     */
    public Map<Material, Integer> storedBlocks(Player player) {
        Map<Material, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<Material, Integer> entry : this.storage.getOrDefault(player.getUniqueId(), Map.of()).entrySet()) {
            if (entry.getKey().isBlock() && entry.getValue() > 0) result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * All or nothing: if fewer than amount are stored it returns false and changes nothing. A
     * non-positive amount succeeds without any change. Example: with 100 stored, taking 30 leaves
     * 70 and saves, while taking 100 removes the entry.
     */
    public boolean takeForBuilding(Player player, Material material, int amount) {
        if (amount <= 0) return true;
        Map<Material, Integer> playerStorage = this.storage.getOrDefault(player.getUniqueId(), Map.of());
        int available = playerStorage.getOrDefault(material, 0);
        if (available < amount) return false;
        int next = available - amount;
        if (next <= 0) playerStorage.remove(material);
        else playerStorage.put(material, next);
        this.save();
        return true;
    }

    /**
     * One summary icon per stored material, 45 per page, starting at entry page*45. A page past
     * the end shows only the controls.
     */
    private void openBlocks(Player player, int page) {
        Inventory inventory = Bukkit.createInventory(null, 54, BLOCKS_TITLE + " #" + (page + 1));
        List<Map.Entry<Material, Integer>> entries = this.sorted(player);
        int start = page * PAGE_SIZE;
        for (int slot = 0; slot < PAGE_SIZE && start + slot < entries.size(); slot++) {
            Map.Entry<Material, Integer> entry = entries.get(start + slot);
            inventory.setItem(slot, this.storageItem(entry.getKey(), entry.getValue(), "&7Click to open"));
        }
        // On this menu the book reports the number of distinct materials, not the item total.
        this.controls(inventory, page, entries.size(), Material.CHEST);
        player.openInventory(inventory);
    }

    private void openItems(Player player, Material material, int page) {
        this.openedMaterial.put(player.getUniqueId(), material);
        int amount = this.storage.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(material, 0);
        Inventory inventory = Bukkit.createInventory(null, 54, ITEMS_TITLE + " #" + (page + 1));
        // The offset is counted in items, because each page holds 45 full stacks. Example: STONE
        // stacks to 64, so page 1 starts at 2880, and with 3000 stored the remaining 120 fill slot
        // 0 with 64 and slot 1 with 56.
        int start = page * PAGE_SIZE * material.getMaxStackSize();
        int remaining = Math.max(0, amount - start);
        for (int slot = 0; slot < PAGE_SIZE && remaining > 0; slot++) {
            int stackAmount = Math.min(material.getMaxStackSize(), remaining);
            inventory.setItem(slot, new ItemStack(material, stackAmount));
            remaining -= stackAmount;
        }
        // Here the book reports the total count of this one material.
        this.controls(inventory, page, amount, Material.HOPPER);
        // These overwrite parts of the shared bottom row. Slot 53's "Next" from controls becomes
        // "Back", and next-page moves to 52, matching onClick's slot checks for the item view.
        inventory.setItem(49, this.named(Material.DROPPER, "&eDrop page"));
        inventory.setItem(52, this.named(Material.ARROW, "&7Next"));
        inventory.setItem(53, this.named(Material.ARROW, "&7Back"));
        player.openInventory(inventory);
    }

    /**
     * Every click in either menu is cancelled, so nothing can be moved in or out by hand, and is
     * then routed by title and slot. Controls match on both item type and slot. A stored arrow or
     * dropper shown in slots 0–44 is therefore handled as a normal entry.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        if (!title.startsWith(BLOCKS_TITLE) && !title.startsWith(ITEMS_TITLE)) return;
        // Cancelling before the empty-slot check also blocks clicks on empty slots and in the
        // player's own inventory while a menu is open.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType().isAir()) return;
        int page = this.page(title);
        if (title.startsWith(BLOCKS_TITLE)) {
            // Previous page is clamped at 0. Next page has no upper bound here, and openBlocks
            // then shows an empty page.
            if (clicked.getType() == Material.ARROW && event.getSlot() == 45) {
                this.openBlocks(player, Math.max(0, page - 1));
                return;
            }
            if (clicked.getType() == Material.ARROW && event.getSlot() == 53) {
                this.openBlocks(player, page + 1);
                return;
            }
            // The clicked icon's type selects the material, and its item view opens at page 0.
            if (event.getClickedInventory() == event.getView().getTopInventory() && event.getSlot() < PAGE_SIZE) this.openItems(player, clicked.getType(), 0);
            return;
        }
        Material material = this.openedMaterial.get(player.getUniqueId());
        // Without a remembered material the item view cannot be resolved, so the menu is closed
        // instead.
        if (material == null) {
            player.closeInventory();
            return;
        }
        if (clicked.getType() == Material.ARROW && event.getSlot() == 45) {
            this.openItems(player, material, Math.max(0, page - 1));
            return;
        }
        if (clicked.getType() == Material.ARROW && event.getSlot() == 52) {
            this.openItems(player, material, page + 1);
            return;
        }
        if (clicked.getType() == Material.ARROW && event.getSlot() == 53) {
            this.openBlocks(player, 0);
            return;
        }
        if (clicked.getType() == Material.DROPPER && event.getSlot() == 49) {
            this.dropPage(player, material, page);
            // Reopening the same page rebuilds it from the reduced count.
            this.openItems(player, material, page);
            return;
        }
        // Only stacks in the view itself count; a click in the player's own inventory takes nothing.
        if (event.getClickedInventory() == event.getView().getTopInventory() && event.getSlot() < PAGE_SIZE) {
            // The clicked stack's size is a request; take may lower it to the stored count and to
            // the free space in the player's inventory.
            this.take(player, material, clicked.getAmount());
            this.openItems(player, material, page);
        }
    }

    /**
     * Drops exactly what the current page shows: at most 45 full stacks, starting at that page's
     * item offset. Example: with 3000 STONE on page 1, max is 2880 and the amount is min(2880,
     * 3000 - 2880) = 120.
     */
    private void dropPage(Player player, Material material, int page) {
        int max = PAGE_SIZE * material.getMaxStackSize();
        int available = this.storage.getOrDefault(player.getUniqueId(), Map.of()).getOrDefault(material, 0);
        int amount = Math.min(max, Math.max(0, available - page * max));
        this.drop(player, material, amount);
    }

    /**
     * Caps the amount at what is stored, spawns it at eye height in full-size stacks, then
     * subtracts it and saves. Example: 150 of a 64-stack material drop as 64, 64 and 22.
     */
    private void drop(Player player, Material material, int amount) {
        if (amount <= 0) return;
        Map<Material, Integer> playerStorage = this.storage.getOrDefault(player.getUniqueId(), Map.of());
        int available = playerStorage.getOrDefault(material, 0);
        int dropped = Math.min(amount, available);
        int remaining = dropped;
        while (remaining > 0) {
            int stackAmount = Math.min(material.getMaxStackSize(), remaining);
            ItemStack stack = new ItemStack(material, stackAmount);
            // The look direction is scaled to 0.35 and its vertical part set to 0.15, so each
            // stack is thrown gently forward and up.
            player.getWorld().dropItem(player.getEyeLocation(), stack, item -> item.setVelocity(player.getLocation().getDirection().multiply(0.35).setY(0.15)));
            remaining -= stackAmount;
        }
        int next = available - dropped;
        if (next <= 0) playerStorage.remove(material);
        else playerStorage.put(material, next);
        this.save();
    }

    /**
     * Moves up to amount into the player's inventory, limited by both the stored count and
     * freeSpace, so addItem gets only what fits. If nothing fits, the inventory-full message is
     * sent and storage is left unchanged.
     */
    private void take(Player player, Material material, int amount) {
        if (amount <= 0) return;
        Map<Material, Integer> playerStorage = this.storage.getOrDefault(player.getUniqueId(), Map.of());
        int available = playerStorage.getOrDefault(material, 0);
        int taken = Math.min(Math.min(amount, available), this.freeSpace(player, material));
        if (taken <= 0) {
            player.sendMessage(this.config.message("inventory-full"));
            return;
        }
        player.getInventory().addItem(new ItemStack(material, taken));
        int next = available - taken;
        if (next <= 0) playerStorage.remove(material);
        else playerStorage.put(material, next);
        this.save();
    }

    /**
     * Counts a full stack for each empty storage slot plus the headroom left in partial stacks of
     * the same type. Example: two empty slots and one stack of 60 with a max of 64 give 128 + 4 =
     * 132. Only storage contents are counted, so armor and off-hand slots add nothing.
     */
    private int freeSpace(Player player, Material material) {
        int space = 0;
        int maxStack = material.getMaxStackSize();
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType().isAir()) space += maxStack;
            else if (item.getType() == material && item.getAmount() < maxStack) space += maxStack - item.getAmount();
        }
        return space;
    }

    /**
     * Sorting by enum name keeps page contents stable no matter in what order materials were first
     * stored.
     */
    private List<Map.Entry<Material, Integer>> sorted(Player player) {
        return this.storage.getOrDefault(player.getUniqueId(), Map.of()).entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().name()))
                .toList();
    }

    private ItemStack storageItem(Material material, int amount, String lore) {
        // The icon shows a readable material name, the count and a hint line as lore.
        return this.named(material, "&f" + this.clean(material), "&7Amount: &e" + amount, lore);
    }

    /**
     * Builds a one-item stack with a colored display name. Lore is set only when at least one line
     * is given.
     */
    private ItemStack named(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Text.color(name));
        if (lore.length > 0) meta.setLore(Text.color(List.of(lore)));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Bottom-row controls shared by both menus: previous at 45, a page label at 48 whose icon is
     * the given filler (a chest for blocks, a hopper for items), the count book at 50 and next at
     * 53.
     */
    private void controls(Inventory inventory, int page, int total, Material filler) {
        inventory.setItem(45, this.named(Material.ARROW, "&7Previous"));
        inventory.setItem(48, this.named(filler, "&7Page &f" + (page + 1)));
        inventory.setItem(50, this.named(Material.BOOK, "&7Stored entries: &f" + total));
        inventory.setItem(53, this.named(Material.ARROW, "&7Next"));
    }

    private int pagesForStacks(int amount, Material material) {
        // Number of item-view pages for a count, with at least 1. Example: 2881 STONE gives
        // ceil(2881 / 2880) = 2.
        return Math.max(1, (int) Math.ceil((double) amount / (PAGE_SIZE * material.getMaxStackSize())));
    }

    // Reads the zero-based page index from the "#<page>" suffix of the title.
    private int page(String title) {
        int marker = title.lastIndexOf('#');
        if (marker < 0) return 0;
        try {
            // Example: "BuilderWand Items #3" gives 2. A missing or non-numeric suffix gives 0,
            // and "#0" is clamped to 0.
            return Math.max(0, Integer.parseInt(title.substring(marker + 1)) - 1);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    private String clean(Material material) {
        // Example: IRON_INGOT becomes "Iron ingot".
        String lower = material.name().toLowerCase().replace('_', ' ');
        return lower.substring(0, 1).toUpperCase() + lower.substring(1);
    }

    /**
     * Expects players.<uuid>.<MATERIAL>: count. Material names that do not match are skipped, and
     * a missing file or missing section leaves the tally empty.
     */
    private void load() {
        if (!this.file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(this.file);
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players == null) return;
        for (String uuidText : players.getKeys(false)) {
            UUID uuid = UUID.fromString(uuidText);
            Map<Material, Integer> values = new LinkedHashMap<>();
            ConfigurationSection items = players.getConfigurationSection(uuidText);
            if (items == null) continue;
            for (String materialName : items.getKeys(false)) {
                Material material = Material.matchMaterial(materialName);
                if (material != null) values.put(material, items.getInt(materialName));
            }
            this.storage.put(uuid, values);
        }
    }

    private void save() {
        // A fresh document is built from memory on every save, so entries removed in memory also
        // disappear from the file. A failed write is only logged, and memory keeps the changes.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, Map<Material, Integer>> playerEntry : this.storage.entrySet()) {
            for (Map.Entry<Material, Integer> itemEntry : playerEntry.getValue().entrySet()) {
                yaml.set("players." + playerEntry.getKey() + "." + itemEntry.getKey().name(), itemEntry.getValue());
            }
        }
        try {
            yaml.save(this.file);
        } catch (IOException exception) {
            this.plugin.getLogger().warning("Could not save storage.yml: " + exception.getMessage());
        }
    }
}
