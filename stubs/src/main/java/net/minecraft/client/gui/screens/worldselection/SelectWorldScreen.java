/*
 * Stand-in for the game's SelectWorldScreen: the singleplayer world list (the stand-in keeps no
 * saved worlds; the console's world command makes one).
 */
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

import standin.MenuScreen;

public class SelectWorldScreen extends MenuScreen {
    public SelectWorldScreen(Screen lastScreen) {
        super("Select World", lastScreen, "Back");
    }
}
