/*
 * Stand-in for the game's KeyboardHandler: named keys go down and up (the console drives it).
 * With a screen open the screen gets keyPressed first; a key it does not take goes to the key
 * mappings. With no screen, Esc opens the pause menu in a level and F1 hides the GUI. Typed
 * characters go to the open screen. Also holds the clipboard text.
 */
package net.minecraft.client;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import standin.Keys;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<String> held = new LinkedHashSet<>();
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(String name, boolean down) {
        int scancode = Keys.scancode(name), keyCode = Keys.keyCode(name);
        if (down) held.add(name);
        else held.remove(name);
        if (!down) {
            KeyMapping.keyChanged(scancode, keyCode, false);
            return;
        }
        Screen screen = minecraft.screen;
        if (screen != null && screen.keyPressed(new KeyEvent(scancode))) return;
        KeyMapping.keyChanged(scancode, keyCode, true);
        if (screen == null && scancode == 41 && minecraft.level != null) minecraft.setScreen(new PauseScreen(true));
        if (screen == null && scancode == 58) minecraft.options.hideGui = !minecraft.options.hideGui;
    }

    public void charTyped(int codepoint) {
        if (minecraft.screen != null) minecraft.screen.charTyped(new CharacterEvent(codepoint));
    }

    /** True while a held key has this code as its SDL scancode or GLFW key code. */
    public boolean isHeld(int code) {
        for (String name : held) {
            if (Keys.scancode(name) == code || Keys.keyCode(name) == code) return true;
        }
        return false;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
