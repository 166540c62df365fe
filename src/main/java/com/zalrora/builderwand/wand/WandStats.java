/*
 * Immutable usage counters for one wand plus its creation time in epoch milliseconds. Each
 * with-method returns a new record with one counter raised, and createdAt is carried over
 * unchanged.
 */
package com.zalrora.builderwand.wand;

public record WandStats(long placed, long mined, long drained, long repaired, long createdAt) {
    public WandStats withPlaced(long amount) {
        return new WandStats(placed + amount, mined, drained, repaired, createdAt);
    }

    public WandStats withMined(long amount) {
        return new WandStats(placed, mined + amount, drained, repaired, createdAt);
    }

    public WandStats withDrained(long amount) {
        return new WandStats(placed, mined, drained + amount, repaired, createdAt);
    }

    public WandStats withRepair() {
        return new WandStats(placed, mined, drained, repaired + 1, createdAt);
    }
}
