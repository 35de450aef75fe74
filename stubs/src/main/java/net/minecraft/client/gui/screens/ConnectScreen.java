/*
 * Stand-in for the game's ConnectScreen: startConnecting opens it for a server and makes that the
 * current server. The stand-in's server is in this process: on the screen's first tick it answers
 * with a flat level, which the game joins as that server's (not singleplayer), and the server's
 * ping is the time that answer was measured to take. Cancel before then goes back.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    public final Screen lastScreen;
    public final ServerAddress address;

    private ConnectScreen(Screen lastScreen, ServerAddress address) {
        super(Component.literal("Connecting to the server..."));
        this.lastScreen = lastScreen;
        this.address = address;
    }

    /** transferState is the game's transfer data; callers pass null. */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                       boolean quickPlay, Object transferState) {
        minecraft.setScreen(new ConnectScreen(parent, address));
        minecraft.setCurrentServer(data);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(width / 2 - 100, height / 4 + 132, 200, 20).build());
    }

    @Override
    public void tick() {
        long start = System.nanoTime();
        ServerData server = minecraft.getCurrentServer();
        minecraft.joinLevel(false);
        server.ping = (System.nanoTime() - start) / 1_000_000;
    }

    @Override
    public void onClose() {
        minecraft.setCurrentServer(null);
        minecraft.setScreen(lastScreen);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.text(font, title, (width - font.width(title)) / 2, height / 2 - 50, 0xFFFFFFFF, true);
        String where = address.toString();
        g.text(font, where, (width - font.width(where)) / 2, height / 2 - 35, 0xFFA0A0A0, true);
    }
}
