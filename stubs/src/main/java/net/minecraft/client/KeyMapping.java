/*
 * Stand-in for the game's KeyMapping: a named action bound to one key, in a category. Input
 * sets it down or up and counts presses; consumeClick takes one counted press. A KEYBOARD
 * mapping matches a key's SDL scancode, a KEYSYM mapping its GLFW key code, a MOUSE mapping the
 * button number.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = new InputConstants.Key(type, code);
        this.category = category;
    }

    /** Adds a mapping to the game's list (vanilla ones and those mods register). */
    public static KeyMapping register(KeyMapping mapping) {
        ALL.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> all() {
        return ALL;
    }

    /** A key went down or up: every mapping bound to it follows; a press also counts a click. */
    static void keyChanged(InputConstants.Type type, int code, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key.type() == type && m.key.value() == code && code != -1) {
                m.setDown(down);
                if (down) m.clickCount++;
            }
        }
    }

    /** A key with this scancode and GLFW key code went down or up. */
    static void keyChanged(int scancode, int keyCode, boolean down) {
        keyChanged(InputConstants.Type.KEYBOARD, scancode, down);
        keyChanged(InputConstants.Type.KEYSYM, keyCode, down);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Rebinds the mapping; input follows the new key from now on. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));

        public static Category register(Identifier id) {
            return new Category(id);
        }

        /** The translated "key.category.<namespace>.<path>". */
        public String label() {
            return Language.getInstance().getOrDefault("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }
}
