/*
 * Stand-in for the game's InputConstants: key types, the key object a mapping is bound to, the
 * GLFW key codes the mod names, and polling whether a key is held. A KEYBOARD key is an SDL
 * scancode, a KEYSYM key a GLFW key code, a MOUSE key a button (1 left, 2 middle, 3 right).
 */
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public final class InputConstants {
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_C = 67;
    public static final int KEY_B = 66;
    public static final int KEY_J = 74;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, KEYBOARD, MOUSE;

        public Key getOrCreate(int code) {
            return new Key(this, code);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }

    /** True while a held key has this code as its SDL scancode or its GLFW key code. */
    public static boolean isKeyDown(int code) {
        return Minecraft.getInstance().keyboardHandler.isHeld(code);
    }

    public static boolean isKeyDown(Window window, int code) {
        return isKeyDown(code);
    }
}
