/*
 * Keeps <game dir>/pridevan-status.json up to date for programs outside the game, such as a
 * launcher: the same presence the friends sync reports. state is "game" while a world is loaded
 * and "menu" otherwise; server is the server address, "Singleplayer", or "" when no world is
 * loaded; version is the game version. tick runs every client tick and writes the file only when
 * one of these changed.
 */
package net.pridevan;

import com.google.gson.JsonObject;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class StatusFile {
    private StatusFile() {}

    /** What was last written, so an unchanged state costs no disk write. */
    private static String last;

    public static void tick(Minecraft mc) {
        var server = mc.getCurrentServer();
        JsonObject o = new JsonObject();
        o.addProperty("state", mc.level != null ? "game" : "menu");
        o.addProperty("server", mc.level == null ? "" : server != null ? server.ip
                : mc.hasSingleplayerServer() ? "Singleplayer" : "");
        o.addProperty("version", FabricLoader.getInstance().getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(""));
        String json = o.toString();
        if (json.equals(last)) return;
        try {
            Files.writeString(mc.gameDirectory.toPath().resolve("pridevan-status.json"), json);
            last = json;
        } catch (Exception e) {
            PrideVan.LOG.debug("Could not write the status file", e);
        }
    }
}
