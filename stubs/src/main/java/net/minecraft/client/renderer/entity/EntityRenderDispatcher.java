/*
 * Stand-in for the game's EntityRenderDispatcher, here for players only: level players and the
 * GUI's preview state both go through one AvatarRenderer. It is made on first use, and then
 * Fabric's LivingEntityRenderLayerRegistrationCallback fires so the mod's layers join it.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.Camera;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private AvatarRenderer<AbstractClientPlayer> avatarRenderer;

    public void submitAvatar(AvatarRenderState state, PoseStack pose, SubmitNodeCollector out, int light) {
        avatarRenderer().submit(state, pose, out, light);
    }

    /** Draws a player of the level where it stands, relative to the camera. */
    public void submitPlayer(AbstractClientPlayer player, Camera camera, float partialTick, PoseStack pose,
                             SubmitNodeCollector out) {
        AvatarRenderState state = avatarRenderer().extractRenderState(player, partialTick);
        pose.pushPose();
        pose.translate(player.xo + (player.getX() - player.xo) * partialTick - camera.getX(),
                player.yo + (player.getY() - player.yo) * partialTick - camera.getY(),
                player.zo + (player.getZ() - player.zo) * partialTick - camera.getZ());
        submitAvatar(state, pose, out, LightTexture.FULL_BRIGHT);
        pose.popPose();
    }

    @SuppressWarnings("unchecked")
    private AvatarRenderer<AbstractClientPlayer> avatarRenderer() {
        if (avatarRenderer == null) {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context();
            AvatarRenderer<AbstractClientPlayer> renderer = new AvatarRenderer<>(context);
            avatarRenderer = renderer;
            LivingEntityRenderLayerRegistrationCallback.RegistrationHelper helper =
                    layer -> renderer.addLayer((RenderLayer<AvatarRenderState, PlayerModel>) layer);
            for (LivingEntityRenderLayerRegistrationCallback l : LivingEntityRenderLayerRegistrationCallback.EVENT.listeners()) {
                l.registerRenderers(EntityType.PLAYER, renderer, helper, context);
            }
        }
        return avatarRenderer;
    }
}
