/*
 * Stand-in for the game's WorldOptions: the options of a new world (the flat stand-in world has
 * no seed).
 */
package net.minecraft.world.level.levelgen;

public record WorldOptions() {
    public static WorldOptions defaultWithRandomSeed() {
        return new WorldOptions();
    }
}
