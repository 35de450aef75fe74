/*
 * Stand-in for the game's CapeLayer: a flat cape box hung from the back of the body, tilted by the
 * state's cape lean and flap. Drawn (recorded as "cape") when the player shows a cape, has one and
 * wears no elytra. The mod's ClothCape replaces it through a mixin.
 */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

import standin.Frame;

public class CapeLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final ModelPart cape = new ModelPart(0f, 0f, 0f, List.<float[]>of(new float[] {-5f, 0f, -1f, 10f, 16f, 1f}), Map.of());

    public CapeLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector out, int light, AvatarRenderState state, float yRot, float xRot) {
        if (state.isInvisible || !state.showCape || state.skin == null || state.skin.cape() == null) return;
        if (state.chestEquipment.is(Items.ELYTRA)) return;
        Identifier texture = state.skin.cape().texturePath();
        Frame.record("cape", texture.toString());
        pose.pushPose();
        getParentModel().body.translateAndRotate(pose);
        pose.translate(0f, 0f, 0.125f);
        pose.mulPose(Axis.XP.rotationDegrees(6f + state.capeLean / 2f + state.capeFlap));
        pose.mulPose(Axis.ZP.rotationDegrees(state.capeLean2 / 2f));
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.capeLean2 / 2f));
        out.submitModelPart(cape, pose, RenderTypes.entityCutout(texture), light, OverlayTexture.NO_OVERLAY, null);
        pose.popPose();
    }
}
