/*
 * Stand-in for the game's Resource: one file of a resource pack (here, of the class path).
 */
package net.minecraft.server.packs.resources;

public final class Resource {
}
