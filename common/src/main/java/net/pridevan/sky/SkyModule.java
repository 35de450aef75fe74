/*
 * The Sky module. While it is on in a world, SkyRendererMixin hands the game's sky to SkyBox, which
 * draws the chosen theme on a sphere instead. Themes 0 to 5 are built in; Custom (6) is an image the
 * player picks in the system's file dialog, copied to CustomSky.customFile().
 */
package net.pridevan.sky;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;

import net.pridevan.PrideVan;
import net.pridevan.compat.Compat;
import net.pridevan.module.Module;
import net.pridevan.module.Setting;

public class SkyModule extends Module {
    public final Setting.Mode theme = add(new Setting.Mode("theme", "Theme", 0,
            "Sunset", "Night", "Overcast", "Aurora", "Clear", "Blood Moon", "Custom"));
    /** Keeps the game's sun, moon and stars over the theme. */
    public final Setting.Bool sunMoon = add(new Setting.Bool("sunmoon", "Sun, moon and stars", false));
    /**
     * The dialog is asked for off the client thread: the 001 Compat blocks its caller until the
     * dialog, which it opens on the client thread, answers. The answer goes back to that thread.
     */
    private final Setting.Action pick = add(new Setting.Action("import", "Custom image", () -> "Import image",
            () -> CompletableFuture.runAsync(() -> {
                String chosen = Compat.pickImageFile("Choose a sky image");
                mc.execute(() -> importImage(chosen));
            })));

    public SkyModule() {
        super("sky", "Sky", "Replaces the sky with a themed skybox or an image of your own.",
              Module.Category.VISUAL, "SKY", false);
    }

    /** On, and in a world where the sky is drawn. */
    public boolean activeHere() {
        return isEnabled() && mc.level != null;
    }

    /**
     * Copies the chosen image to the custom sky file and switches to the Custom theme. Null (no
     * file chosen) or a failed copy changes nothing.
     */
    public void importImage(String chosen) {
        if (chosen == null) return;
        try {
            Path to = CustomSky.customFile();
            Files.createDirectories(to.getParent());
            Files.copy(Path.of(chosen), to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            PrideVan.LOG.warn("Sky image import: {}", e.toString());
            return;
        }
        theme.set(6);   // Custom
        PrideVan.markDirty();
    }
}
