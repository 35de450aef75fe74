/*
 * Stand-in for the game's WorldPreset: a kind of world (the stand-in has the flat one), which
 * builds the dimensions of a new world.
 */
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldPreset() {
    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions();
    }
}
