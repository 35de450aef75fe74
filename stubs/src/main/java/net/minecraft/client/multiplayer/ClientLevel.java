/*
 * Stand-in for the game's ClientLevel: the loaded world, a flat plain whose ground top is y -60
 * (the game's default flat world), holding the entities and the day clock. Each tick advances
 * the day clock by one and ticks every entity.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

public class ClientLevel {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private long clockTime;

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

    /** Time of day in ticks (0 is sunrise, 6000 noon; a day is 24000). */
    public long getOverworldClockTime() {
        return clockTime;
    }

    public void tick() {
        clockTime++;
        for (Entity e : new ArrayList<>(entities.values())) e.tick();
    }
}
