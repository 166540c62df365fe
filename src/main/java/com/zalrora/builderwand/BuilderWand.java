/*
 * Plugin entry point that, on enable, builds the shared config, wand, selection, storage, action
 * and GUI objects in dependency order, then wires the builderwand command, event listeners and
 * crafting recipes to them. ConfigManager is created and reloaded first because every later
 * constructor receives it. On disable, only the action service is told to cancel its work.
 * reloadPlugin re-reads the config and then refreshes wands held by online players.
 */
package com.zalrora.builderwand;

import com.zalrora.builderwand.command.BuilderWandCommand;
import com.zalrora.builderwand.gui.GuiManager;
import com.zalrora.builderwand.listener.WandListener;
import com.zalrora.builderwand.service.ActionService;
import com.zalrora.builderwand.service.RecipeService;
import com.zalrora.builderwand.service.SelectionManager;
import com.zalrora.builderwand.service.StorageManager;
import com.zalrora.builderwand.util.ConfigManager;
import com.zalrora.builderwand.wand.WandManager;

import java.util.Objects;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class BuilderWand extends JavaPlugin {

    private ConfigManager configManager;
    private WandManager wandManager;
    private GuiManager guiManager;
    private ActionService actionService;
    private SelectionManager selectionManager;
    private StorageManager storageManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when none exists yet, so the
        // ConfigManager reload that follows always has a file on disk.
        saveDefaultConfig();
        this.configManager = new ConfigManager(this);
        this.configManager.reload();
        this.wandManager = new WandManager(this, configManager);
        this.selectionManager = new SelectionManager();
        this.storageManager = new StorageManager(this, configManager);
        this.actionService = new ActionService(this, configManager, wandManager, selectionManager, storageManager);
        this.guiManager = new GuiManager(this, configManager, wandManager, actionService, storageManager);

        BuilderWandCommand command = new BuilderWandCommand(this, configManager, wandManager, guiManager, storageManager);
        // getCommand returns null when builderwand is not declared in the plugin descriptor, so
        // requireNonNull makes enabling fail at once instead of later.
        PluginCommand bukkitCommand = Objects.requireNonNull(getCommand("builderwand"));
        bukkitCommand.setExecutor(command);
        bukkitCommand.setTabCompleter(command);

        getServer().getPluginManager().registerEvents(new WandListener(this, configManager, wandManager, guiManager, selectionManager), this);
        getServer().getPluginManager().registerEvents(guiManager, this);
        getServer().getPluginManager().registerEvents(storageManager, this);
        new RecipeService(this, wandManager).register();
    }

    @Override
    public void onDisable() {
        // If onEnable threw before the action service was built, the field is still null here.
        if (actionService != null) {
            actionService.cancelAll();
        }
    }

    public void reloadPlugin() {
        // The config file is re-read before ConfigManager reloads, and online wands are refreshed
        // last, the same config-before-wands order that onEnable uses.
        reloadConfig();
        configManager.reload();
        wandManager.refreshOnlineWands();
    }
}
