// Stand-in of the Paper API: plugin.yml read: name, version, main class, commands and permission defaults.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public final class PluginDescriptionFile implements PluginMeta {
    private final ConfigurationSection yaml;

    public PluginDescriptionFile(ConfigurationSection yaml) { this.yaml = yaml; }

    @Override public String getName() { return yaml.getString("name"); }
    @Override public String getVersion() { return yaml.getString("version"); }
    public String getMain() { return yaml.getString("main"); }

    /** Each declared command with its keys (description, usage, aliases). */
    public Map<String, ConfigurationSection> getCommands() {
        Map<String, ConfigurationSection> commands = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("commands");
        if (section != null) for (String name : section.getKeys(false)) commands.put(name, section.getConfigurationSection(name));
        return commands;
    }

    /** A declared permission's default (true, false, op, not op), or null when undeclared. */
    public String permissionDefault(String node) {
        ConfigurationSection permissions = yaml.getConfigurationSection("permissions");
        if (permissions == null || !permissions.getKeys(false).contains(node)) return null;
        ConfigurationSection permission = permissions.getConfigurationSection(node);
        return permission == null ? "op" : permission.getString("default", "op");
    }
}
