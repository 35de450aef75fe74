/*
 * Gathers the mod's direct calls into the game and into native code: HUD visibility, key polling,
 * world clock time, opening a folder, an SDL image picker and direct creation of a flat creative
 * world. pickImageFile hands the dialog setup to the client thread, then blocks its caller on a
 * future. The dialog callback completes that future and schedules the native buffers to be freed.
 */
package net.pridevan.compat;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.pridevan.PrideVan;

import org.lwjgl.sdl.SDLDialog;
import org.lwjgl.sdl.SDL_DialogFileCallback;
import org.lwjgl.sdl.SDL_DialogFileFilter;
import org.lwjgl.system.MemoryUtil;

/**
 * Wraps the Minecraft and native calls the mod relies on.
 */
public final class Compat {
    private Compat() {}

    private static Minecraft mc() { return Minecraft.getInstance(); }

    /** Whether the vanilla HUD is hidden. */
    public static boolean hideGui() { return mc().gui.hud.isHidden(); }

    public static void setHideGui(boolean hidden) {
        // Toggling only when the state differs makes repeated calls with the same value do
        // nothing.
        if (mc().gui.hud.isHidden() != hidden) mc().gui.hud.toggle();
    }

    public static boolean isKeyDown(int key) {
        return InputConstants.isKeyDown(key);
    }

    /** Overworld clock time in ticks. */
    public static long dayTime(ClientLevel level) {
        return level.getOverworldClockTime();
    }

    // ---- OS integration ----

    public static void openFolder(File dir) {
        Blaze3D.openPath(dir.toPath());
    }

    // ---- Native OS file picker ----

    /** Opens the OS's own "choose a file" dialog. Returns the chosen path or null. */
    public static String pickImageFile(String title) {
        Minecraft mc = mc();
        CompletableFuture<String> result = new CompletableFuture<>();
        // The dialog is set up on the client thread, while the caller waits on result below.
        mc.execute(() -> {
            try {
                // These native allocations stay alive until the dialog's callback frees them.
                SDL_DialogFileFilter.Buffer filters = SDL_DialogFileFilter.calloc(1);
                ByteBuffer name = MemoryUtil.memUTF8("Images");
                ByteBuffer pattern = MemoryUtil.memUTF8("png;jpg;jpeg;bmp;gif");
                filters.get(0).set(name, pattern);
                // The one-element array lets the callback lambda reach its own handle so it can
                // free it.
                SDL_DialogFileCallback[] cb = new SDL_DialogFileCallback[1];
                cb[0] = SDL_DialogFileCallback.create((userdata, fileList, filter) -> {
                    String chosen = null;
                    // fileList points to an array of C string pointers. A zero list or a zero
                    // or empty (a cancel) first entry give null, so an error and a cancel look the
                    // same.
                    if (fileList != 0L) {
                        long first = MemoryUtil.memGetAddress(fileList);
                        if (first != 0L && MemoryUtil.memGetByte(first) != 0) chosen = MemoryUtil.memUTF8(first);
                    }
                    result.complete(chosen);
                    // Free the native resources once the dialog has answered.
                    mc.execute(() -> { cb[0].free(); filters.free(); MemoryUtil.memFree(name); MemoryUtil.memFree(pattern); });
                });
                SDLDialog.SDL_ShowOpenFileDialog(
                        cb[0], 0L, mc.getWindow().handle(), filters, (CharSequence) null, false);
            } catch (Throwable t) {
                PrideVan.LOG.warn("File dialog: {}", t.toString());
                // Completing with null on any failure keeps the waiting caller from blocking
                // forever.
                result.complete(null);
            }
        });
        // This blocks until the dialog answers; an interrupt or failure returns null.
        try { return result.get(); } catch (Exception e) { return null; }
    }

    /** Creates a flat local world bypassing the Create New World screen, then joins it. */
    public static void createFlatTestWorld(Minecraft mc, String folder) {
        LevelSettings settings = new LevelSettings(
                "Nitro Test", GameType.CREATIVE,
                new LevelSettings.DifficultySettings(
                        Difficulty.PEACEFUL, false, false),
                true, WorldDataConfiguration.DEFAULT);
        WorldOptions opts = WorldOptions.defaultWithRandomSeed();
        // The flat world preset is looked up from the registries and builds the dimensions, and
        // the current screen is passed along with the new level.
        mc.createWorldOpenFlows().createFreshLevel(folder, settings, opts,
                registries -> registries.lookupOrThrow(Registries.WORLD_PRESET)
                        .getOrThrow(WorldPresets.FLAT).value().createWorldDimensions(),
                mc.gui.screen());
    }
}
