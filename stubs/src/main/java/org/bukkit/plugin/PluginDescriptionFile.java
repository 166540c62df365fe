// Stand-in of the Paper API: plugin.yml read: name, version, main class, commands and permission defaults.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile implements PluginMeta {
    private final Map<String, Object> yaml;

    /** The map that plugin.yml parses to; permission nodes hold dots, so no dotted paths here. */
    public PluginDescriptionFile(Map<String, Object> yaml) { this.yaml = yaml; }

    @Override public String getName() { return String.valueOf(yaml.get("name")); }
    @Override public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    /** Each declared command with its keys (description, usage, aliases). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    /** A command's aliases, whether plugin.yml lists them or gives one. */
    public static List<String> aliases(Map<String, Object> command) {
        Object aliases = command == null ? null : command.get("aliases");
        return aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList() : aliases == null ? List.of() : List.of(aliases.toString());
    }

    /** A declared permission's default (true, false, op, not op), or null when undeclared. */
    public String permissionDefault(String node) {
        if (!(yaml.get("permissions") instanceof Map<?, ?> permissions) || !permissions.containsKey(node)) return null;
        return permissions.get(node) instanceof Map<?, ?> permission && permission.get("default") != null ? permission.get("default").toString() : "op";
    }
}
