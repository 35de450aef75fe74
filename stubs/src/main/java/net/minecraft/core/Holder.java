/*
 * Stand-in for the game's Holder: a registry entry found by its key.
 */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public record Holder<T>(ResourceKey<T> key, T value) {
}
