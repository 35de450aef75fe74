/*
 * Stand-in for the game's ClientLevel: the loaded world, a flat plain whose ground top is y -60
 * (the game's default flat world), holding the entities and the clocks. Each tick advances the
 * game time and the day clock by one and ticks every entity.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class ClientLevel {
    public final LevelSettings settings;
    public final WorldDimensions dimensions;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private long gameTime;
    private long clockTime;

    public ClientLevel(LevelSettings settings, WorldDimensions dimensions) {
        this.settings = settings;
        this.dimensions = dimensions;
    }

    public double surfaceY() {
        return -60;
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        if (entity instanceof AbstractClientPlayer p) players.add(p);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<AbstractClientPlayer> players() {
        return players;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Time of day in ticks (0 is sunrise, 6000 noon; a day is 24000). */
    public long getOverworldClockTime() {
        return clockTime;
    }

    public void tick() {
        gameTime++;
        clockTime++;
        for (Entity e : new ArrayList<>(entities.values())) e.tick();
    }
}
