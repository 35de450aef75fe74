/*
 * Stand-in for the game's RealmsMainScreen: the Realms menu (no Realms service in the stand-in).
 */
package com.mojang.realmsclient;

import net.minecraft.client.gui.screens.Screen;

import standin.MenuScreen;

public class RealmsMainScreen extends MenuScreen {
    public RealmsMainScreen(Screen lastScreen) {
        super("Minecraft Realms", lastScreen, "Back");
    }
}
