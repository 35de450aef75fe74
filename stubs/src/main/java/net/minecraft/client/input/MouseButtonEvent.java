/*
 * Stand-in for the game's MouseButtonEvent: a mouse button at GUI coordinates.
 */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    /** 1 left, 2 middle, 3 right. */
    public int button() {
        return buttonInfo.button();
    }
}
