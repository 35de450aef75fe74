/*
 * Stand-in for the game's Window: a fixed 1920 x 1080 window at GUI scale 2 (GUI 960 x 540). There
 * is no native window, so its handle is 0 (no parent window for dialogs).
 */
package com.mojang.blaze3d.platform;

public final class Window {
    public long handle() {
        return 0L;
    }

    public int getWidth() {
        return 1920;
    }

    public int getHeight() {
        return 1080;
    }

    public int getGuiScale() {
        return 2;
    }

    public int getGuiScaledWidth() {
        return getWidth() / getGuiScale();
    }

    public int getGuiScaledHeight() {
        return getHeight() / getGuiScale();
    }
}
