/*
 * Stand-in for the game's Font: a fixed-width face, 6 px a character (7 bold) and 9 px a line,
 * with word wrapping for split.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String s) {
        return s.length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString(), bold(text));
    }

    public int width(FormattedCharSequence line) {
        return width(line.text(), line.bold());
    }

    private static int width(String s, boolean bold) {
        return s.length() * (bold ? 7 : 6);
    }

    private static boolean bold(FormattedText text) {
        return text instanceof Component c && c.isBold();
    }

    /** Breaks the text into lines no wider than maxWidth, at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        boolean bold = bold(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && width(next, bold) > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString(), bold));
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(next);
            }
        }
        lines.add(new FormattedCharSequence(line.toString(), bold));
        return lines;
    }
}
