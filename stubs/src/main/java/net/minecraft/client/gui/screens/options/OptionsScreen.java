/*
 * Stand-in for the game's OptionsScreen: the options menu (both constructor forms).
 */
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;

import standin.MenuScreen;

public class OptionsScreen extends MenuScreen {
    public OptionsScreen(Screen lastScreen, Options options) {
        this(lastScreen, options, false);
    }

    public OptionsScreen(Screen lastScreen, Options options, boolean inGame) {
        super("Options", lastScreen, "Done");
    }
}
