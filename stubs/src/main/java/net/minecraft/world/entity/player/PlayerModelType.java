/*
 * Stand-in for the game's PlayerModelType: wide (Steve) or slim (Alex) arms.
 */
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM, WIDE
}
