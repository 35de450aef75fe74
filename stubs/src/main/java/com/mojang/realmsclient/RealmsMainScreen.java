/*
 * Stand-in for the game's RealmsMainScreen: the Realms menu (no Realms service in the stand-in).
 * It shows its title and a Back button that goes back to the screen it was opened from.
 */
package com.mojang.realmsclient;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RealmsMainScreen extends Screen {
    public final Screen lastScreen;

    public RealmsMainScreen(Screen lastScreen) {
        super(Component.literal("Minecraft Realms"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(width / 2 - 100, height - 40, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.text(font, title, (width - font.width(title)) / 2, 20, 0xFFFFFFFF, true);
    }
}
