/*
 * Text and icon helpers for the mod's screens: plain, bold, centred and scaled strings in the
 * game font, the heading face (the bold font scaled), string widths that match what is drawn,
 * flat icons made of fills (placeholder art, one simple shape per name), and cached item stacks.
 */
package net.pridevan.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class UI {
    private UI() {}

    private static final Map<Item, ItemStack> STACKS = new HashMap<>();

    private static Font font() { return Minecraft.getInstance().font; }

    public static Component t(String s) { return Component.literal(s); }

    public static Component b(String s) { return Component.literal(s).withStyle(ChatFormatting.BOLD); }

    public static void text(GuiGraphicsExtractor g, String s, int x, int y, int argb) {
        g.text(font(), s, x, y, argb, false);
    }

    public static void bold(GuiGraphicsExtractor g, String s, int x, int y, int argb) {
        g.text(font(), b(s), x, y, argb, false);
    }

    public static void center(GuiGraphicsExtractor g, String s, int cx, int y, int argb) {
        Render2D.centered(g, font(), s, cx, y, argb, false);
    }

    public static void centerBold(GuiGraphicsExtractor g, String s, int cx, int y, int argb) {
        bold(g, s, cx - wb(s) / 2, y, argb);
    }

    /** Draws c with its top-left at x, y, scaled about that corner. */
    public static void scaled(GuiGraphicsExtractor g, Component c, int x, int y, float scale, int argb) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font(), c, 0, 0, argb, false);
        g.pose().popMatrix();
    }

    /** Heading face: the bold font at the given scale, about 9 * scale px tall. */
    public static void head(GuiGraphicsExtractor g, String s, int x, int y, float scale, int argb) {
        scaled(g, b(s), x, y, scale, argb);
    }

    public static int w(String s) { return font().width(s); }

    public static int wb(String s) { return font().width(b(s)); }

    /** Heading width at scale 1 (the heading face is the bold font). */
    public static int wh(String s) { return wb(s); }

    /** Flat glyph for a named icon in a size by size box; "mod-" ids and unknown names get a ring. */
    public static void icon(GuiGraphicsExtractor g, String name, int x, int y, int size, int argb) {
        int s = size, h = s / 2, t = Math.max(1, s / 8);   // t: stroke width
        switch (name) {
            case "logo" -> Render2D.round(g, x, y, s, s, s / 4, argb);
            case "world" -> Render2D.round(g, x, y, s, s, h, argb);
            case "grid" -> {
                int q = (s - t) / 2;
                g.fill(x, y, x + q, y + q, argb);
                g.fill(x + s - q, y, x + s, y + q, argb);
                g.fill(x, y + s - q, x + q, y + s, argb);
                g.fill(x + s - q, y + s - q, x + s, y + s, argb);
            }
            case "hanger" -> {   // a shirt: sleeves bar and body
                g.fill(x, y + s / 6, x + s, y + h, argb);
                g.fill(x + s / 4, y + h, x + s - s / 4, y + s, argb);
            }
            case "dance" -> {    // a note: head, stem and flag
                Render2D.round(g, x, y + h, h, h, s / 4, argb);
                g.fill(x + h - t, y, x + h, y + h, argb);
                g.fill(x + h, y, x + s * 3 / 4, y + t, argb);
            }
            case "layout" -> {
                Render2D.outline(g, x, y, s, s, argb);
                g.fill(x + t + 1, y + t + 1, x + h, y + h, argb);
            }
            case "search" -> {
                Render2D.border(g, x, y, s * 2 / 3, s * 2 / 3, s / 3, argb);
                g.fill(x + s * 2 / 3, y + s * 2 / 3, x + s, y + s, argb);
            }
            case "gear" -> {
                Render2D.border(g, x, y, s, s, h, argb);
                Render2D.round(g, x + s / 3, y + s / 3, s / 3, s / 3, s / 6, argb);
            }
            case "user" -> {
                Render2D.round(g, x + s / 4, y, h, h, s / 4, argb);
                Render2D.round(g, x, y + s * 5 / 8, s, s * 3 / 8, s / 6, argb);
            }
            case "globe" -> {
                Render2D.border(g, x, y, s, s, h, argb);
                g.fill(x, y + h, x + s, y + h + 1, argb);
                g.fill(x + h, y, x + h + 1, y + s, argb);
            }
            case "folder" -> {
                g.fill(x, y + s / 8, x + h, y + s / 4, argb);
                g.fill(x, y + s / 4, x + s, y + s * 7 / 8, argb);
            }
            case "close", "back", "play", "star", "realms" -> {
                // One fill (two for the cross) per pixel row; d is the row's distance from the middle.
                for (int i = 0; i < s; i++) {
                    int d = Math.abs(2 * i + 1 - s) / 2, r = y + i;
                    switch (name) {
                        case "close" -> {
                            g.fill(x + i, r, x + i + t, r + 1, argb);
                            g.fill(x + s - i - t, r, x + s - i, r + 1, argb);
                        }
                        case "back" -> g.fill(x + s / 4 + d, r, x + s / 4 + d + t + 1, r + 1, argb);
                        case "play" -> g.fill(x + s / 6, r, x + s / 6 + (s - 2 * d) * 3 / 4, r + 1, argb);
                        case "star" -> g.fill(x + d, r, x + s - d, r + 1, argb);
                        default -> g.fill(x + (s - i - 1) / 2, r, x + (s + i + 1) / 2, r + 1, argb);
                    }
                }
            }
            default -> Render2D.border(g, x, y, s, s, s / 4, argb);
        }
    }

    /** The stack the mod menu shows for an item, made once per item. */
    public static ItemStack stack(Item item) {
        return STACKS.computeIfAbsent(item, i -> new ItemStack(i));
    }
}
