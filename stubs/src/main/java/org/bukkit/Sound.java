// Stand-in of the Paper API: the sounds BuilderWand plays.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, BLOCK_AMETHYST_BLOCK_PLACE }
