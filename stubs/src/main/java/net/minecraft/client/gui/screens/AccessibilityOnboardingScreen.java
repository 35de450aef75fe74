/*
 * Stand-in for the game's AccessibilityOnboardingScreen, the first-launch accessibility prompt.
 * The stand-in starts on the title screen, so it is never shown on its own.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    public AccessibilityOnboardingScreen() {
        super(Component.literal("Accessibility"));
    }
}
