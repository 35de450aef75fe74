/*
 * Stand-in for the game's TitleScreen: the main menu with Singleplayer, Multiplayer, Realms,
 * Options and Quit Game buttons.
 */
package net.minecraft.client.gui.screens;

import com.mojang.realmsclient.RealmsMainScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    /**
     * The game's title screen also adds language and accessibility buttons; this stub adds only
     * these five.
     */
    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"),
                b -> minecraft.setScreen(new SelectWorldScreen(this))).bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Multiplayer"),
                b -> minecraft.setScreen(new JoinMultiplayerScreen(this))).bounds(x, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Minecraft Realms"),
                b -> minecraft.setScreen(new RealmsMainScreen(this))).bounds(x, y + 48, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."),
                b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options))).bounds(x, y + 84, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"),
                b -> minecraft.stop()).bounds(x + 102, y + 84, 98, 20).build());
    }

    /**
     * The game blits a logo image here, but this stub draws the word as plain text, so it is
     * recorded as text.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        String logo = "MINECRAFT";
        g.text(font, logo, (width - font.width(logo)) / 2, 30, 0xFFFFFFFF, true);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
