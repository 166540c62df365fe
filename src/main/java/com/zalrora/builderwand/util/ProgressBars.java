package com.zalrora.builderwand.util;

public final class ProgressBars {
    private ProgressBars() {}

    /**
     * Builds a bar of length cells with & colour codes: filled cells a green "|", the rest a grey ".". The
     * filled share is rounded and kept within 0..length, so 3 of 8 over 10 cells fills 4, and a max
     * of 0 or less shows a full bar.
     */
    public static String bar(int current, int max, int length) {
        int filled = max <= 0 ? length : (int) Math.round((double) current * length / max);
        filled = Math.max(0, Math.min(length, filled));
        return "&a" + "|".repeat(filled) + "&7" + ".".repeat(length - filled);
    }
}
