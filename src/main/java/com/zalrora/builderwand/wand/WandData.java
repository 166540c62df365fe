/*
 * Immutable snapshot of a wand's level, type, per-level settings, current durability and usage
 * stats. Each with-method returns a new copy with some fields replaced, so callers must keep the
 * returned value.
 */
package com.zalrora.builderwand.wand;

import java.util.Set;

public record WandData(
        int level,
        WandType type,
        int blocksPerClick,
        double speed,
        int durability,
        int maxDurability,
        Set<String> features,
        WandStats stats
) {
    public boolean hasFeature(String feature) {
        return features.contains(feature.toLowerCase());
    }

    public WandData withLevel(int newLevel, int blocks, double newSpeed, int newMaxDurability, Set<String> newFeatures) {
        // Keeps the current durability but forces it into 1..newMaxDurability, e.g. durability 0
        // with a new max of 200 becomes 1, and 350 becomes 200.
        int newDurability = Math.min(newMaxDurability, Math.max(1, this.durability));
        return new WandData(newLevel, type, blocks, newSpeed, newDurability, newMaxDurability, newFeatures, stats);
    }

    public WandData withDurability(int value) {
        // Clamps into 0..maxDurability, e.g. -4 becomes 0 and 120 with max 100 becomes 100.
        return new WandData(level, type, blocksPerClick, speed, Math.max(0, Math.min(maxDurability, value)), maxDurability, features, stats);
    }

    public WandData withStats(WandStats newStats) {
        return new WandData(level, type, blocksPerClick, speed, durability, maxDurability, features, newStats);
    }
}
