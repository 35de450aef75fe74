/*
 * Stand-in for the game's JoinMultiplayerScreen: the server list (empty in the stand-in).
 */
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;

import standin.MenuScreen;

public class JoinMultiplayerScreen extends MenuScreen {
    public JoinMultiplayerScreen(Screen lastScreen) {
        super("Play Multiplayer", lastScreen, "Back");
    }
}
