/*
 * Stand-in for the game's Entity: a numbered thing in a level with a position (and last tick's
 * position xo/yo/zo for interpolation), a rotation and fire ticks.
 */
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    private int remainingFireTicks;
    public int tickCount;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Places the entity; last tick's position follows, so nothing interpolates across the jump. */
    public void setPos(double x, double y, double z) {
        this.x = xo = x;
        this.y = yo = y;
        this.z = zo = z;
    }

    protected void move(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Mouse turning: 0.15 degrees a unit, pitch held between -90 and 90. */
    public void turn(double dYaw, double dPitch) {
        yRot += (float) dYaw * 0.15f;
        xRot = Math.max(-90f, Math.min(90f, xRot + (float) dPitch * 0.15f));
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
}
