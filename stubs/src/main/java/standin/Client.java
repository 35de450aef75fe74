/*
 * Stand-in plumbing: starts the stand-in client (game folder from system property
 * standin.gameDir, default "run"), runs the mods' client entrypoints and opens the title screen.
 * main then reads console commands from standard input until quit or end of input.
 * AWT runs headless, as the game draws through its own window: AWT's images need no display,
 * whatever DISPLAY holds for the file dialogs.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

public final class Client {
    /** Paths the game was asked to show in the OS file manager (nothing is started). */
    public static final List<Path> opened = new ArrayList<>();

    private Client() {
    }

    /** Starts the client once per JVM and answers it. */
    public static synchronized Minecraft start() {
        if (Minecraft.getInstance() != null) return Minecraft.getInstance();
        System.setProperty("java.awt.headless", "true");
        Minecraft mc = new Minecraft(Loader.gameDir().toFile());
        Loader.invokeClientEntrypoints();
        mc.setScreen(new TitleScreen());
        return mc;
    }

    public static void main(String[] args) throws IOException {
        Minecraft mc = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (mc.isRunning() && (line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            System.out.println(Console.run(line));
        }
        // End of input closes the game as closing its window would.
        mc.stop();
        System.exit(0);
    }
}
