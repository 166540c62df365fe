package com.zalrora.builderwand.util;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

public final class Text {
    private Text() {}

    /**
     * Turns & colour codes into section-sign codes: "&aReady" becomes "§aReady". A null text stays
     * null.
     */
    public static String color(String text) {
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Returns a new list, so a fixed list such as List.of(...) can be passed in.
     */
    public static List<String> color(List<String> lines) {
        List<String> colored = new ArrayList<>();
        for (String line : lines) colored.add(color(line));
        return colored;
    }
}
