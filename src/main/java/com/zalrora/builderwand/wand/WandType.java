/*
 * Wand kinds, each with a lowercase id that is stored on items and shown in lore.
 */
package com.zalrora.builderwand.wand;

public enum WandType {
    BUILDING("building"),
    MINING("mining"),
    DRAIN("drain"),
    PATH("path");

    private final String id;

    WandType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Matches either the id or the constant name, ignoring case, so 'MINING' and 'mining' both
     * resolve; unknown or null input falls back to BUILDING.
     */
    public static WandType from(String value) {
        for (WandType type : values()) {
            if (type.id.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return BUILDING;
    }
}
