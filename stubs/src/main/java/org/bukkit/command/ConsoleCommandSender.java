// Stand-in of the Paper API: the server console, which has every permission; what it is sent is kept until read.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public final class ConsoleCommandSender implements CommandSender {
    private final List<String> received = new ArrayList<>();

    @Override public void sendMessage(String message) { received.add(message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }

    /** Host side: the messages sent so far, oldest first; the host may clear it. */
    public List<String> getReceived() { return received; }
}
