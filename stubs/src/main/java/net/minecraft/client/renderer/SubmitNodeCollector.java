/*
 * Stand-in for the game's SubmitNodeCollector, where renderers submit what to draw. Each submit
 * is recorded in the frame ("modelPart" or "geometry" with the render type and texture; "model"
 * with whose it is, its player's name or else "#" and the state's id, and the posed head, body,
 * arms and legs: x,y,z rotations in whole degrees) and its vertices are produced through the real
 * pose matrices and counted ("vertex"). Both the 001 forms (7-arg submitModel, 8-arg tinted
 * submitModelPart) and the 002 forms (8 and 11 args) are here.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import standin.Frame;

public class SubmitNodeCollector {
    private static final int WHITE = -1;

    private final MultiBufferSource buffers = new MultiBufferSource.BufferSource();

    public void submitModel(HumanoidModel<?> model, EntityRenderState state, PoseStack pose, RenderType type,
                            int light, int overlay, int outlineColor) {
        String who = state instanceof AvatarRenderState a && a.name != null ? a.name : "#" + state.id;
        Frame.record("model", who + " head=" + angles(model.head) + " body=" + angles(model.body)
                + " rightArm=" + angles(model.rightArm) + " leftArm=" + angles(model.leftArm)
                + " rightLeg=" + angles(model.rightLeg) + " leftLeg=" + angles(model.leftLeg));
        model.root().render(pose, buffers.getBuffer(type), light, overlay, WHITE);
    }

    private static String angles(ModelPart p) {
        return Math.round(Math.toDegrees(p.xRot)) + "," + Math.round(Math.toDegrees(p.yRot)) + ","
                + Math.round(Math.toDegrees(p.zRot));
    }

    public void submitModel(HumanoidModel<?> model, EntityRenderState state, PoseStack pose, RenderType type,
                            int light, int overlay, int outlineColor, Object crumblingOverlay) {
        submitModel(model, state, pose, type, light, overlay, outlineColor);
    }

    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay,
                                TextureAtlasSprite sprite) {
        submitModelPart(part, pose, type, light, overlay, sprite, WHITE, 0);
    }

    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay,
                                TextureAtlasSprite sprite, int color, int outlineColor) {
        Frame.record("modelPart", type.toString());
        part.render(pose, buffers.getBuffer(type), light, overlay, color);
    }

    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay,
                                TextureAtlasSprite sprite, boolean sheeted, boolean hasFoil, int color,
                                Object crumblingOverlay, int outlineColor) {
        submitModelPart(part, pose, type, light, overlay, sprite, color, outlineColor);
    }

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        Frame.record("geometry", type.toString());
        renderer.render(pose.last(), buffers.getBuffer(type));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
