/*
 * Stand-in for the game's FormattedCharSequence: one laid-out line of text from Font.split.
 */
package net.minecraft.util;

public record FormattedCharSequence(String text, boolean bold) {
}
