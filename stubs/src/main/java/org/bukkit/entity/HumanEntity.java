// Stand-in of the Paper API: a human that can click in an open inventory view.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
