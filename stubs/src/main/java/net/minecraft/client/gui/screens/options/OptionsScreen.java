/*
 * Stand-in for the game's OptionsScreen: the options menu (both constructor forms). It shows its
 * title and a Done button that goes back to the screen it was opened from.
 */
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    public final Screen lastScreen;

    public OptionsScreen(Screen lastScreen, Options options) {
        this(lastScreen, options, false);
    }

    public OptionsScreen(Screen lastScreen, Options options, boolean inGame) {
        super(Component.literal("Options"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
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
