// Stand-in of the Paper API: a player who joined the stand-in server; what reaches the client is kept in a log until read.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public final class Player implements HumanEntity, InventoryHolder {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Map<String, Boolean> granted = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<String> received = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private int level;
    private boolean sneaking;
    private final Location location;
    private InventoryView openView;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server; this.name = name; this.op = op; this.location = location;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    @Override public void sendMessage(String message) { received.add("chat: " + message); }

    /** What was granted, then plugin.yml's default for a declared node, then op alone. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = granted.get(permission);
        return value != null ? value : server.permissionDefault(permission, op);
    }

    /** Host side: grants or denies a permission, as a permissions plug-in would. */
    public void setPermission(String permission, boolean value) { granted.put(permission, value); }

    @Override
    public PlayerInventory getInventory() { return inventory; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public Location getLocation() { return location; }
    public Location getEyeLocation() { return new Location(location.getWorld(), location.getX(), location.getY() + 1.62, location.getZ(), location.getYaw(), location.getPitch()); }
    public World getWorld() { return location.getWorld(); }
    public void playSound(Location where, Sound sound, float volume, float pitch) {}
    public void updateInventory() {}

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory);
        received.add("menu opened: " + top.getTitle());
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        openView = null;
        received.add("menu closed");
    }

    /** The open menu's view, or null when none is open. */
    public InventoryView getOpenInventory() { return openView; }

    /** Host side: chat ("chat: "), action bar ("action bar: ") and menu lines, oldest first; the host may clear it. */
    public List<String> getReceived() { return received; }

    public Spigot spigot() { return new Spigot(); }

    public final class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            received.add(type == ChatMessageType.ACTION_BAR ? "action bar: " + text : "chat: " + text);
        }
    }
}
