/*
 * Stand-in for the game's AvatarRenderer, the player renderer. extractRenderState reads a player
 * into an AvatarRenderState (name, facing, walking speed and cape motion from its last move, worn
 * items, skin). submit turns and scales the pose onto the model, poses the model (setupAnim),
 * submits it with the skin, then each layer in order: cape, elytra, then layers added through
 * Fabric's LivingEntityRenderLayerRegistrationCallback.
 */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;

public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private static final Identifier DEFAULT_SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public AvatarRenderer(EntityRendererProvider.Context context) {
        super(new PlayerModel(false));
        addLayer(new CapeLayer(this));
        addLayer(new WingsLayer(this));
    }

    public AvatarRenderState extractRenderState(T player, float partialTick) {
        AvatarRenderState s = new AvatarRenderState();
        s.entityType = EntityType.PLAYER;
        s.id = player.getId();
        s.ageInTicks = player.tickCount + partialTick;
        s.boundingBoxWidth = 0.6f;
        s.boundingBoxHeight = 1.8f;
        s.bodyRot = player.getYRot();
        s.yRot = 0f;
        s.xRot = player.getXRot();
        // The last tick's move, split along the facing and across it.
        double dx = player.getX() - player.xo, dz = player.getZ() - player.zo;
        double yaw = Math.toRadians(player.getYRot());
        float forward = (float) (dz * Math.cos(yaw) - dx * Math.sin(yaw));
        float sideways = (float) (dx * Math.cos(yaw) + dz * Math.sin(yaw));
        s.walkAnimationSpeed = Math.min(1f, (float) Math.sqrt(dx * dx + dz * dz) * 4f);
        s.isFallFlying = player.isFallFlying();
        s.isCrouching = player.isCrouching();
        s.headEquipment = player.getItemBySlot(EquipmentSlot.HEAD);
        s.chestEquipment = player.getItemBySlot(EquipmentSlot.CHEST);
        s.feetEquipment = player.getItemBySlot(EquipmentSlot.FEET);
        s.name = player.getGameProfile().name();
        s.skin = player.getSkin();
        s.showHat = s.showJacket = s.showLeftSleeve = s.showRightSleeve = s.showLeftPants = s.showRightPants = true;
        s.showCape = true;
        s.capeLean = Math.max(0f, Math.min(150f, forward * 100f)) + (s.isCrouching ? 25f : 0f);
        s.capeLean2 = Math.max(-20f, Math.min(20f, sideways * 100f));
        s.capeFlap = (float) Math.sin(s.ageInTicks * 0.33f) * 6f * s.walkAnimationSpeed;
        return s;
    }

    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector out, int light) {
        pose.pushPose();
        // Model space is upside down, 1/16 blocks a pixel, its origin 1.5 blocks above the feet.
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.bodyRot));
        pose.scale(-1f, -1f, 1f);
        pose.scale(0.9375f, 0.9375f, 0.9375f);
        pose.translate(0f, -1.501f, 0f);
        model.setupAnim(state);
        Identifier skin = state.skin == null ? DEFAULT_SKIN : state.skin.body().texturePath();
        out.submitModel(model, state, pose, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY,
                state.outlineColor);
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : layers) {
            layer.submit(pose, out, light, state, state.yRot, state.xRot);
        }
        pose.popPose();
    }
}
