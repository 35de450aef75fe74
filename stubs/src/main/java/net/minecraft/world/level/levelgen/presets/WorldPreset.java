/*
 * Stand-in for the game's WorldPreset: a kind of world (the stand-in has the flat one), which
 * builds the dimensions of a new world.
 */
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldPreset(ResourceKey<WorldPreset> key) {
    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions(key.location());
    }
}
