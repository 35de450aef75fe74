/*
 * Stand-in for the game's WingsLayer: the elytra on a player's back when the chest slot holds
 * one, with the skin's elytra texture or the default (recorded as "elytra" with the texture).
 * The wings spread wider while gliding.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

import standin.Frame;

public class WingsLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier DEFAULT = Identifier.withDefaultNamespace("textures/entity/equipment/wings/elytra.png");

    private final ModelPart leftWing = new ModelPart(5f, 0f, 0f, List.<float[]>of(new float[] {-10f, 0f, 0f, 10f, 20f, 2f}), Map.of());
    private final ModelPart rightWing = new ModelPart(-5f, 0f, 0f, List.<float[]>of(new float[] {0f, 0f, 0f, 10f, 20f, 2f}), Map.of());

    public WingsLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector out, int light, AvatarRenderState state, float yRot, float xRot) {
        if (!state.chestEquipment.is(Items.ELYTRA)) return;
        Identifier texture = state.skin != null && state.skin.elytra() != null ? state.skin.elytra().texturePath() : DEFAULT;
        Frame.record("elytra", texture.toString());
        // The wings jump straight to one of two fixed angles here, while the game eases them
        // between poses over several ticks.
        float spread = state.isFallFlying ? 1.5f : 0.26f;
        leftWing.xRot = rightWing.xRot = 0.26f;
        leftWing.zRot = -spread;
        rightWing.zRot = spread;
        RenderType type = RenderTypes.entityCutout(texture);
        pose.pushPose();
        pose.translate(0f, 0f, 0.125f);
        out.submitModelPart(leftWing, pose, type, light, OverlayTexture.NO_OVERLAY, null);
        out.submitModelPart(rightWing, pose, type, light, OverlayTexture.NO_OVERLAY, null);
        pose.popPose();
    }
}
