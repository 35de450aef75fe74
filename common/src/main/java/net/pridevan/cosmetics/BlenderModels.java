/*
 * Meshes exported from Blender as plain text (assets/pridevan/models/<name>.mesh): an "@anchor"
 * line starts a group, each other line is one box "x y z w h d RRGGBB" in pixels on that anchor's
 * body part, "#" starts a comment, and boxes before any anchor belong to "@body". A group renders as
 * one piece of custom geometry on the shared white texture, tinted per box.
 */
package net.pridevan.cosmetics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class BlenderModels {
    private BlenderModels() {}

    /** Boxes by anchor name, "@" included. */
    public record Model(Map<String, List<Box>> anchors) {}

    /** One box in pixels with its ARGB tint. */
    public record Box(float x, float y, float z, float w, float h, float d, int color) {}

    static Model load(String name) {
        Map<String, List<Box>> anchors = new LinkedHashMap<>();
        String anchor = "@body";
        try (BufferedReader r = new BufferedReader(new InputStreamReader(BlenderModels.class.getResourceAsStream(
                "/assets/pridevan/models/" + name + ".mesh"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("@")) { anchor = line; continue; }
                String[] t = line.split("\\s+");
                anchors.computeIfAbsent(anchor, k -> new ArrayList<>()).add(new Box(Float.parseFloat(t[0]),
                        Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]), Float.parseFloat(t[4]),
                        Float.parseFloat(t[5]), 0xFF000000 | Integer.parseInt(t[6], 16)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("mesh " + name, e);
        }
        return new Model(anchors);
    }

    public static boolean hasAnchor(Model model, String anchor) {
        return model.anchors().containsKey(anchor);
    }

    /** Draws every group. */
    public static void render(SubmitNodeCollector out, PoseStack pose, Model model, int light) {
        List<Box> all = new ArrayList<>();
        model.anchors().values().forEach(all::addAll);
        draw(out, pose, all, light);
    }

    /** Draws one group; nothing when the model has no such anchor. */
    public static void render(SubmitNodeCollector out, PoseStack pose, Model model, int light, String anchor) {
        List<Box> boxes = model.anchors().get(anchor);
        if (boxes != null) draw(out, pose, boxes, light);
    }

    private static void draw(SubmitNodeCollector out, PoseStack pose, List<Box> boxes, int light) {
        pose.pushPose();
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);
        out.submitCustomGeometry(pose, RenderTypes.entityCutout(Accessories.white()), (e, vc) -> {
            for (Box b : boxes) {
                int c = b.color();
                float x0 = b.x(), y0 = b.y(), z0 = b.z(), x1 = x0 + b.w(), y1 = y0 + b.h(), z1 = z0 + b.d();
                // Six faces, each wound to face out along its normal.
                face(vc, e, light, c, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
                face(vc, e, light, c, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
                face(vc, e, light, c, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
                face(vc, e, light, c, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
                face(vc, e, light, c, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
                face(vc, e, light, c, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
            }
        });
        pose.popPose();
    }

    private static void face(VertexConsumer vc, PoseStack.Pose e, int light, int c, float nx, float ny, float nz,
                             float... p) {
        for (int i = 0; i < 12; i += 3) {
            vc.addVertex(e, p[i], p[i + 1], p[i + 2]).setColor(c).setUv(0, 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(e, nx, ny, nz);
        }
    }
}
