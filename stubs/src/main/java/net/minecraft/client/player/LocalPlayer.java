/*
 * Stand-in for the game's LocalPlayer: the player this client controls. Each tick it walks from
 * the movement keys in the direction it faces (4.3 blocks a second, 1.3x sprinting, 0.3x
 * crouching), sprints while the sprint key is held and it moves forward, and crouches while the
 * sneak key is held.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public class LocalPlayer extends AbstractClientPlayer {
    private static final double WALK = 0.21585;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, GameProfile profile) {
        super(profile);
        this.minecraft = minecraft;
    }

    @Override
    public void tick() {
        super.tick();
        Options o = minecraft.options;
        // Keys do not move the player while a screen is open.
        boolean input = minecraft.screen == null;
        float forward = input ? axis(o.keyUp.isDown(), o.keyDown.isDown()) : 0;
        float strafe = input ? axis(o.keyLeft.isDown(), o.keyRight.isDown()) : 0;
        crouching = input && o.keyShift.isDown();
        sprinting = o.keySprint.isDown() && forward > 0 && !crouching;
        double speed = WALK * (sprinting ? 1.3 : 1) * (crouching ? 0.3 : 1);
        double len = Math.max(1, Math.sqrt(forward * forward + strafe * strafe));
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        move((strafe * cos - forward * sin) * speed / len, 0, (forward * cos + strafe * sin) * speed / len);
    }

    private static float axis(boolean plus, boolean minus) {
        return (plus ? 1 : 0) - (minus ? 1 : 0);
    }
}
