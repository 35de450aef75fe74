/*
 * Stand-in for Fabric's Screens: the live widget list of a screen; a button added to it is drawn
 * and clicked like the screen's own.
 */
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    public static List<Button> getWidgets(Screen screen) {
        return screen.children();
    }
}
