/*
 * Stand-in for the game's Registry type; only used to type registry keys (see HolderLookup).
 */
package net.minecraft.core;

public interface Registry<T> {
}
