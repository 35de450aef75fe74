/*
 * Stand-in for the game's Holder: a registry entry found by its key.
 */
package net.minecraft.core;

public record Holder<T>(T value) {
}
