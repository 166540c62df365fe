/*
 * Handles wand clicks on blocks. Main-hand interactions with a wand first migrate the item, then
 * check the use permission. A left click stores the clicked block as the first corner. A right
 * click stores it as the second corner and opens a menu. Each click also shows the stored position
 * on the action bar.
 */
package com.zalrora.builderwand.listener;

import com.zalrora.builderwand.BuilderWand;
import com.zalrora.builderwand.gui.GuiManager;
import com.zalrora.builderwand.service.SelectionManager;
import com.zalrora.builderwand.util.ActionBars;
import com.zalrora.builderwand.util.ConfigManager;
import com.zalrora.builderwand.wand.WandManager;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class WandListener implements Listener {
    private final ConfigManager config;
    private final WandManager wandManager;
    private final GuiManager guiManager;
    private final SelectionManager selectionManager;

    public WandListener(BuilderWand plugin, ConfigManager config,
                        WandManager wandManager, GuiManager guiManager, SelectionManager selectionManager) {
        this.config = config;
        this.wandManager = wandManager;
        this.guiManager = guiManager;
        this.selectionManager = selectionManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once per hand, so skipping the off-hand call stops one click
        // from being handled twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        ItemStack wand = player.getInventory().getItemInMainHand();
        if (!wandManager.isWand(wand)) return;
        wandManager.migrateLegacyWand(wand);
        if (!player.hasPermission("builderwand.use")) { player.sendMessage(config.message("no-permission")); return; }
        Block block = event.getClickedBlock();
        // Clicks on air have no block, so they return here and the event is not cancelled.
        if (block == null) return;
        // Cancelling stops the normal vanilla result of the click, such as breaking or using the
        // block, while the wand is held.
        event.setCancelled(true);
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            selectionManager.setPos1(player, block);
            ActionBars.send(player, positionMessage("pos1", block));
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            selectionManager.setPos2(player, block);
            ActionBars.send(player, positionMessage("pos2", block));
            // Sneaking while right-clicking opens the player menu instead of the main menu for
            // that block.
            if (player.isSneaking()) guiManager.openPlayerMenu(player);
            else guiManager.openMain(player, block);
        }
    }

    private String positionMessage(String key, Block block) {
        String raw = config.rawMessage(key)
                .replace("{x}", String.valueOf(block.getX()))
                .replace("{y}", String.valueOf(block.getY()))
                .replace("{z}", String.valueOf(block.getZ()));
        // The substituted template is used only if its text contains each coordinate as a
        // substring. Otherwise a fixed format is built; for key pos1 at 10, 64, -3 it gives "POS1:
        // 10, 64, -3" with colour codes.
        if (raw.contains(String.valueOf(block.getX())) && raw.contains(String.valueOf(block.getY())) && raw.contains(String.valueOf(block.getZ()))) return raw;
        return "§7" + key.toUpperCase() + ": §b" + block.getX() + "§7, §b" + block.getY() + "§7, §b" + block.getZ();
    }
}
