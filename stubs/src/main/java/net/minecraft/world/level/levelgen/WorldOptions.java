/*
 * Stand-in for the game's WorldOptions: the seed of a new world.
 */
package net.minecraft.world.level.levelgen;

import java.util.Random;

public record WorldOptions(long seed) {
    public static WorldOptions defaultWithRandomSeed() {
        return new WorldOptions(new Random().nextLong());
    }
}
