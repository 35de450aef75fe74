/*
 * Runs a player model preview that can be spun with the mouse. One AvatarRenderState is reused and
 * updated on every render with the current skin, an animated cape and a head that turns toward the
 * mouse. Dragging sets yaw directly, and after a release while still moving the model keeps
 * turning with a velocity that decays each frame. Callers send mouseDown, mouseDrag and mouseUp
 * and call render every frame.
 */
package net.pridevan.gui;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.Emotes;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PlayerPreview {

    private final AvatarRenderState state = new AvatarRenderState();
    private final Supplier<PlayerSkin> skin;

    public float yaw;
    public float pitch;
    private float velocity;
    private boolean dragging;
    private double lastX;
    private long lastInput;

    public PlayerPreview(Supplier<PlayerSkin> skin, float yaw) {
        this.skin = skin;
        this.yaw = yaw;
        state.entityType = EntityType.PLAYER;
        state.id = Emotes.PREVIEW_ID;
        state.boundingBoxWidth = 0.6f;
        state.boundingBoxHeight = 1.8f;
        state.showRightSleeve = state.showLeftSleeve = state.showRightPants
                = state.showLeftPants = state.showJacket = state.showHat = true;
        state.showCape = true;
        state.capeLean = 6f;
        state.capeLean2 = 0f;
    }

    /**
     * Looks up the skin for the current profile once and wraps it, so every get passes through
     * Cosmetics.apply and cosmetic changes show without a new supplier.
     */
    public static Supplier<PlayerSkin> accountSkin() {
        Minecraft mc = Minecraft.getInstance();
        Supplier<PlayerSkin> base = mc.getSkinManager().createLookup(mc.getGameProfile(), false);
        return () -> Cosmetics.apply(base.get());
    }

    public void render(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
            float size, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        // Momentum only runs while not dragging and decays per frame, so it depends on frame rate:
        // velocity 10 becomes 9.2, then 8.46.
        if (!dragging) {
            yaw += velocity;
            velocity *= 0.92f;
        }

        float t = now / 1000f;
        state.skin = skin.get();
        state.ageInTicks = t * 20f;
        state.bodyRot = 180f + yaw;

        float cx = (x0 + x1) / 2f, cy = y0 + (y1 - y0) * 0.3f;
        // The head follows the mouse only while no emote is previewed.
        float look = Emotes.preview() == null ? 1f : 0f;
        // atan bounds the head turn to about ±39° yaw and ±24° pitch. Example: mouse 80 px left of
        // the pivot gives atan(1) * 25, about 19.6°.
        state.yRot = (float) Math.atan((cx - mouseX) / 80f) * 25f * look;
        state.xRot = (float) Math.atan((mouseY - cy) / 80f) * 15f * look;

        state.capeFlap = 2f + (float) Math.sin(t * 1.3f) * 1.5f;
        state.capeLean = 5f + (float) Math.sin(t * 0.9f) * 1.5f;

        // The Z half-turn flips the model upright for GUI rendering; pitch tilts both model and
        // camera.
        Quaternionf rot = new Quaternionf().rotateZ((float) Math.PI).rotateX((float) Math.toRadians(pitch));
        Quaternionf cam = new Quaternionf().rotateX((float) Math.toRadians(pitch));
        float scale = size / 1.9f;
        g.entity(state, scale, new Vector3f(0f, 0.95f, 0f), rot, cam, x0, y0, x1, y1);
    }

    public boolean mouseDown(double mx, double my, int x0, int y0, int x1, int y1) {
        // Returns false outside the box so the caller can pass the click on.
        if (mx < x0 || mx > x1 || my < y0 || my > y1) return false;
        dragging = true;
        lastX = mx;
        velocity = 0f;
        return true;
    }

    public void mouseDrag(double mx) {
        if (!dragging) return;
        // A 10 px drag turns yaw by -14 and sets velocity to -7, so after release the model keeps
        // turning the same way at half the last step.
        float d = (float) (mx - lastX) * 1.4f;
        yaw -= d;
        velocity = -d * 0.5f;
        lastX = mx;
        lastInput = System.currentTimeMillis();
    }

    public void mouseUp() {
        dragging = false;
        // A release after the mouse was held still leaves the model where it was dropped.
        if (System.currentTimeMillis() - lastInput > 100) velocity = 0f;
    }

    public boolean dragging() {
        return dragging;
    }
}
