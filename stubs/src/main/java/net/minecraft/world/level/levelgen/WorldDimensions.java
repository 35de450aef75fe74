/*
 * Stand-in for the game's WorldDimensions: what a new world is generated from (the flat stand-in
 * world needs nothing from it).
 */
package net.minecraft.world.level.levelgen;

public record WorldDimensions() {
}
