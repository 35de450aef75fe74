/*
 * Stand-in for the game's Screenshot: there are no pixels, so grab writes the text of the last
 * drawn frame (standin.Frame) to <gameDir>/screenshots/<name> and reports as the game does.
 */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import standin.Frame;

public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
                            Consumer<Component> callback) {
        Path file = gameDirectory.toPath().resolve("screenshots").resolve(name);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, Frame.current.print(), StandardCharsets.UTF_8);
            callback.accept(Component.literal("Saved screenshot as " + name));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
