/*
 * Collects the client calls the rest of the mod makes in one place: it reads and sets the
 * HUD-hidden option, polls keys against the game window, reads the overworld clock, opens a folder
 * through the platform helper, shows a native open-file dialog limited to image types, and creates
 * a creative, peaceful flat world. Every method except createFlatTestWorld fetches the client
 * through mc(). The class keeps no state of its own.
 */
package net.pridevan.compat;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.Util;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Version-sensitive Minecraft calls gathered in one place, so the rest of the
 * mod doesn't touch them directly.
 */
public final class Compat {
    private Compat() {}

    private static Minecraft mc() { return Minecraft.getInstance(); }

    /** Whether the HUD is hidden. */
    public static boolean hideGui() { return mc().options.hideGui; }

    public static void setHideGui(boolean hidden) { mc().options.hideGui = hidden; }

    /** Poll a key on the game window. */
    public static boolean isKeyDown(int key) {
        return InputConstants.isKeyDown(mc().getWindow(), key);
    }

    /** Overworld clock time. */
    public static long dayTime(ClientLevel level) {
        return level.getOverworldClockTime();
    }

    /** Open a directory in the OS file manager. */
    public static void openFolder(File dir) {
        Util.getPlatform().openFile(dir);
    }

    /** Native "pick an image" dialog. Null if cancelled. */
    public static String pickImageFile(String title) {
        // The filter strings and the pointer array are allocated on the thread's LWJGL stack and
        // freed when this block exits, which is only after the dialog call has returned.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The capacity of 5 matches the five patterns exactly, so adding a pattern also means
            // raising this number.
            PointerBuffer filters = stack.mallocPointer(5);
            for (String f : new String[]{"*.png", "*.jpg", "*.jpeg", "*.bmp", "*.gif"})
                filters.put(stack.UTF8(f));
            // flip sets position 0 and the limit to the five entries written, so the dialog reads
            // all of them.
            filters.flip();
            return TinyFileDialogs.tinyfd_openFileDialog(title, null, filters, "Images", false);
        }
    }

    /** Create a throwaway flat world to test in. `folder` is the save name. */
    public static void createFlatTestWorld(Minecraft mc, String folder) {
        LevelSettings settings = new LevelSettings("Nitro Test", GameType.CREATIVE,
                new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                true, WorldDataConfiguration.DEFAULT);
        // The lambda resolves the flat preset from the registry lookup it is handed and builds its
        // dimensions; getOrThrow throws if that preset is missing.
        mc.createWorldOpenFlows().createFreshLevel(folder, settings,
                WorldOptions.defaultWithRandomSeed(),
                registries -> registries.lookupOrThrow(Registries.WORLD_PRESET)
                        .getOrThrow(WorldPresets.FLAT).value().createWorldDimensions(),
                mc.screen);
    }

}
