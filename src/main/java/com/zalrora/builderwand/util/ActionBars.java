/*
 * Sends color-coded text to a player's action bar by turning legacy color codes into chat
 * components.
 */
package com.zalrora.builderwand.util;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public final class ActionBars {
    private ActionBars() {}

    public static void send(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(Text.color(message)));
    }
}
