/*
 * Stand-in for the game's Gui in its 001 form: setScreen/screen() are Minecraft's setScreen and
 * screen field, and hud is the options.hideGui switch, so both API forms share one state.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        minecraft.setScreen(screen);
    }

    public Screen screen() {
        return minecraft.screen;
    }

    public final class Hud {
        public boolean isHidden() {
            return minecraft.options.hideGui;
        }

        public void toggle() {
            minecraft.options.hideGui = !minecraft.options.hideGui;
        }
    }
}
