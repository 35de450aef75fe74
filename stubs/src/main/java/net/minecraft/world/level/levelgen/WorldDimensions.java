/*
 * Stand-in for the game's WorldDimensions: what a new world is generated from (here, the id of
 * its preset).
 */
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.Identifier;

public record WorldDimensions(Identifier preset) {
}
