/*
 * Stand-in for the game's KeyEvent: a key press given to a screen. key() is the SDL scancode
 * (Esc 41, Enter 40, ...), which the screens test.
 */
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
