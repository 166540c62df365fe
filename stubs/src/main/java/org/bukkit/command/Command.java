// Stand-in of the Paper API: a command as plugin.yml declares it.
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(String usage) { this.usage = usage; }

    public String getUsage() { return usage; }
}
