// Stand-in of the Paper API.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ATTRIBUTES }
