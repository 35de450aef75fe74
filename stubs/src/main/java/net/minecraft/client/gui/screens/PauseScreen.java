/*
 * Stand-in for the game's PauseScreen: the in-game menu Esc opens, with a Back to Game button.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (showPauseMenu) {
            addRenderableWidget(Button.builder(Component.literal("Back to Game"),
                    b -> onClose()).bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
        }
    }
}
