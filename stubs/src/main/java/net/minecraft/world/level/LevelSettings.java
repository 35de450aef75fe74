/*
 * Stand-in for the game's LevelSettings: the name, game mode, difficulty, cheats and data packs
 * of a new world.
 */
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings,
                            boolean allowCommands, WorldDataConfiguration dataConfiguration) {
    public record DifficultySettings(Difficulty difficulty, boolean hardcore, boolean locked) {
    }
}
