/*
 * Stand-in for the game's Component: a piece of chat/GUI text; the only style kept is bold,
 * which the Font measures wider.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Component implements FormattedText {
    private final String text;
    private final boolean bold;

    private Component(String text, boolean bold) {
        this.text = text;
        this.bold = bold;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public Component withStyle(ChatFormatting format) {
        return new Component(text, bold || format == ChatFormatting.BOLD);
    }

    @Override
    public String getString() {
        return text;
    }

    public boolean isBold() {
        return bold;
    }

    @Override
    public String toString() {
        return text;
    }
}
