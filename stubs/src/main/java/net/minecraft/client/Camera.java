/*
 * Stand-in for the game's Camera: placed at the entity's eyes each frame, turned to its rotation,
 * and, when detached (third person), turned round if mirrored and moved 4 blocks back along the
 * view. The Perspective mixin hooks setup and setRotation.
 */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float EYE_HEIGHT = 1.62f;

    private final Quaternionf rotation = new Quaternionf();
    private double x, y, z;
    private float yRot, xRot;
    private boolean detached;

    public void setup(Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.detached = detached;
        x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        y = entity.yo + (entity.getY() - entity.yo) * partialTick + EYE_HEIGHT;
        z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        this.setRotation(entity.getYRot(), entity.getXRot());
        if (detached) {
            if (mirror) this.setRotation(this.yRot + 180f, -this.xRot);
            this.move(-4f);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        // Yaw 0 looks along +Z, pitch 90 looks straight down.
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0f);
    }

    /** Moves along the view direction (negative: backwards). */
    protected void move(float distance) {
        Vector3f forward = rotation.transform(new Vector3f(0f, 0f, -1f));
        x += forward.x * distance;
        y += forward.y * distance;
        z += forward.z * distance;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public boolean isDetached() {
        return detached;
    }

    public Quaternionf rotation() {
        return rotation;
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
}
