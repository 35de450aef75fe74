/*
 * Stand-in for the game's MouseButtonInfo: which button (1 left, 2 middle, 3 right) and the GLFW
 * modifier bits.
 */
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
