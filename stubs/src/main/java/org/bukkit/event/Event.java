// Stand-in of the Paper API: something that happened, handed to the listeners' @EventHandler methods.
package org.bukkit.event;

public abstract class Event {
}
