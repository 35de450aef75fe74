/*
 * Stand-in for the game's FormattedText: text that can be measured and wrapped by a Font.
 */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
