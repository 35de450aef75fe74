/*
 * Stand-in for the game's MouseButtonInfo: which button (1 left, 2 middle, 3 right).
 */
package net.minecraft.client.input;

public record MouseButtonInfo(int button) {
}
