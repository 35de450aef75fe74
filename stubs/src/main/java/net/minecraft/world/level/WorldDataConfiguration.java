/*
 * Stand-in for the game's WorldDataConfiguration: the data packs of a world; the stand-in has only
 * the default set.
 */
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();

    private WorldDataConfiguration() {
    }
}
