/*
 * Stand-in for the game's GameRenderer. renderLevel draws the level part of a frame: camera set
 * up from the player and the camera type, FOV (recorded once as "fov"), lightmap, the hurt shake
 * and camera turn as the view matrix, the sky, every player (the local one only when the camera
 * is detached), then the fire overlay when the player burns. getFov and bobHurt are hooked by
 * the mod's mixins (Zoom, No Hurt Cam).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;

import standin.Frame;

public class GameRenderer {
    private static final TextureAtlasSprite FIRE = new TextureAtlasSprite(
            Identifier.withDefaultNamespace("textures/atlas/blocks.png"));

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture;
    private final SkyRenderer skyRenderer = new SkyRenderer();
    private final SubmitNodeCollector submitNodeCollector = new SubmitNodeCollector();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private float lastFov;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.lightTexture = new LightTexture(minecraft);
    }

    public void renderLevel(float partialTick) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) return;
        CameraType view = minecraft.options.getCameraType();
        mainCamera.setup(player, !view.isFirstPerson(), view == CameraType.THIRD_PERSON_FRONT, partialTick);
        lastFov = getFov(mainCamera, partialTick, true);
        Frame.record("fov", String.format(Locale.ROOT, "%.1f", lastFov));
        lightTexture.updateLightTexture(partialTick);

        // The view: the hurt shake first, then the camera's turn (inverse of its rotation).
        PoseStack pose = new PoseStack();
        bobHurt(pose, partialTick);
        pose.mulPose(mainCamera.rotation().conjugate(new Quaternionf()));
        RenderSystem.setModelViewMatrix(pose.last().pose());
        skyRenderer.renderSky(minecraft.level.getOverworldClockTime(), pose);
        for (AbstractClientPlayer p : minecraft.level.players()) {
            if (p == player && !mainCamera.isDetached()) continue;
            minecraft.getEntityRenderDispatcher().submitPlayer(p, mainCamera, partialTick, pose, submitNodeCollector);
        }
        // The overlay sits in front of the eyes, apart from the level's pose.
        if (player.isOnFire()) ScreenEffectRenderer.renderFire(new PoseStack(), bufferSource, FIRE);
    }

    public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? minecraft.options.fov().get().floatValue() : 70f;
    }

    /** Tilts the view while the player is hurt: sharply at first, easing off over the 10 hurt ticks. */
    private void bobHurt(PoseStack pose, float partialTick) {
        LocalPlayer player = minecraft.player;
        if (player == null || player.hurtTime <= 0) return;
        float t = Math.max(0f, player.hurtTime - partialTick) / 10f;
        float tilt = -(float) Math.sin(t * t * t * t * Math.PI) * 14f;
        pose.mulPose(Axis.ZP.rotationDegrees(tilt));
        Frame.record("hurtBob", String.format(Locale.ROOT, "%.1f", tilt));
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
