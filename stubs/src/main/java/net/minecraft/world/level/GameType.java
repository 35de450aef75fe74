/*
 * Stand-in for the game's GameType (game mode).
 */
package net.minecraft.world.level;

public enum GameType {
    CREATIVE
}
