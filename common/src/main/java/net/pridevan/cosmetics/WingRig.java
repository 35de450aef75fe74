/*
 * Rigged wings: each wing is a chain of three bones (shoulder, elbow, wrist) with a membrane hanging
 * below it. rate gives the wingbeat frequency for the movement, pose turns a phase into joint
 * angles (the elbow and wrist trail the shoulder, so the beat travels out along the wing), and
 * submit draws both wings, the left one mirrored, one membrane segment per bone.
 */
package net.pridevan.cosmetics;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class WingRig {
    private WingRig() {}

    /** Bone lengths and the membrane depth at each joint (one more than bones), in pixels. */
    public record Wing(float[] bones, float[] chord, int color) {}

    /** Joint angles in radians: raise lifts the wing, sweep turns it back, elbow and wrist fold. */
    public record Pose(float raise, float sweep, float elbow, float wrist) {}

    /** Wingbeats per second; motion 0..1, mode 0 normal, 1 gliding, 2 crouching. */
    public static float rate(float motion, int mode) {
        return switch (mode) {
            case 1 -> 0.5f;
            case 2 -> 0.25f;
            default -> 0.6f + 2.4f * motion;
        };
    }

    public static Pose pose(double phase, float motion, int mode) {
        // Gliding holds the wings spread with a small beat, crouching folds them against the back.
        float amp = mode == 1 ? 0.12f : mode == 2 ? 0.06f : 0.25f + 0.45f * motion;
        float base = mode == 1 ? 0.05f : mode == 2 ? 0.5f : 0.25f;
        float sweep = mode == 1 ? 0.15f : mode == 2 ? 1.1f : 0.55f - 0.25f * motion;
        float fold = mode == 2 ? 1.4f : mode == 1 ? 0.1f : 0.35f * (1f - motion);
        return new Pose(base + amp * (float) Math.sin(phase),
                sweep,
                fold + amp * 0.6f * (float) Math.sin(phase - 0.7),
                fold * 0.7f + amp * 0.4f * (float) Math.sin(phase - 1.4));
    }

    /** Draws both wings; the pose is already on the body part. */
    public static void submit(SubmitNodeCollector out, PoseStack pose, Wing wing, Pose p, int light) {
        RenderType rt = RenderTypes.entityCutout(Accessories.white());
        for (int side = -1; side <= 1; side += 2) {
            pose.pushPose();
            // Shoulder roots on the upper back, then pixel units; a negative x scale mirrors the left.
            pose.translate(side * 1.5f / 16f, 2.5f / 16f, 2.1f / 16f);
            pose.scale(side / 16f, 1f / 16f, 1f / 16f);
            // The wing runs along +x; a negative Y turn takes it back (+z), a negative Z turn up (-y).
            pose.rotate(Axis.YP.rotation(-p.sweep()));
            pose.rotate(Axis.ZP.rotation(-p.raise()));
            for (int i = 0; i < wing.bones().length; i++) {
                float len = wing.bones()[i], c0 = wing.chord()[i], c1 = wing.chord()[i + 1];
                out.submitCustomGeometry(pose, rt, (e, vc) -> {
                    // Both windings, so the membrane shows from either side.
                    vert(vc, e, light, wing.color(), 0, 0, 1);
                    vert(vc, e, light, wing.color(), 0, c0, 1);
                    vert(vc, e, light, wing.color(), len, c1, 1);
                    vert(vc, e, light, wing.color(), len, 0, 1);
                    vert(vc, e, light, wing.color(), len, 0, -1);
                    vert(vc, e, light, wing.color(), len, c1, -1);
                    vert(vc, e, light, wing.color(), 0, c0, -1);
                    vert(vc, e, light, wing.color(), 0, 0, -1);
                });
                // Move to the next joint and fold it back.
                pose.translate(len, 0f, 0f);
                pose.rotate(Axis.YP.rotation(-(i == 0 ? p.elbow() : p.wrist())));
            }
            pose.popPose();
        }
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose e, int light, int color, float x, float y, float nz) {
        vc.addVertex(e, x, y, 0).setColor(color).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(e, 0, 0, nz);
    }
}
