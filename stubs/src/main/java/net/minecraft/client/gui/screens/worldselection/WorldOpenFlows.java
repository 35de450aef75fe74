/*
 * Stand-in for the game's WorldOpenFlows: createFreshLevel has the caller pick the dimensions from
 * the registries (the stand-in knows the flat preset) and joins a new flat level with the local
 * player standing on the ground.
 */
package net.minecraft.client.gui.screens.worldselection;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        HolderLookup.Provider registries = new HolderLookup.Provider(Map.of(
                Registries.WORLD_PRESET, Map.of(WorldPresets.FLAT, new WorldPreset())));
        dimensions.apply(registries);   // a preset the registries lack throws here, as in the game
        minecraft.joinLevel(true);
    }
}
