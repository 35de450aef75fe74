/*
 * Stand-in for the game's Options: the settings and the vanilla key mappings the mod reads and
 * sets (vanilla mappings are GLFW key codes, the mouse buttons are 1 left and 3 right).
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Unlike the game's Options, this stub takes no game directory and neither reads nor writes
 * options.txt, so every setting starts at the default written here on each run.
 */
public class Options {
    public boolean hideGui;
    public boolean onboardAccessibility = true;
    public boolean pauseOnLostFocus = true;
    public boolean smoothCamera;

    public final KeyMapping keyUp = key("key.forward", InputConstants.Type.KEYSYM, 87, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", InputConstants.Type.KEYSYM, 65, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = key("key.back", InputConstants.Type.KEYSYM, 83, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = key("key.right", InputConstants.Type.KEYSYM, 68, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = key("key.jump", InputConstants.Type.KEYSYM, 32, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.Type.KEYSYM, 340, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = key("key.sprint", InputConstants.Type.KEYSYM, 341, KeyMapping.Category.MOVEMENT);
    /**
     * The game binds attack and use to GLFW mouse buttons 0 and 1; this stub uses 1 and 3.
     */
    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = key("key.use", InputConstants.Type.MOUSE, 3, KeyMapping.Category.GAMEPLAY);

    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    private static KeyMapping key(String name, InputConstants.Type type, int code, KeyMapping.Category category) {
        return KeyMapping.register(new KeyMapping(name, type, code, category));
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<Boolean> enableVsync() {
        return enableVsync;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> gamma() {
        return gamma;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Boolean> entityShadows() {
        return entityShadows;
    }
}
