/*
 * Stand-in for the game's ModelPart: a pivot and rotation (pixels and radians, as the game's),
 * boxes and named children. Boxes are float[6]: min x, y, z and size x, y, z in pixels. render
 * sends each box's six faces (24 vertices) through the real pose matrices; there are no texture
 * coordinates, as there are no pixels.
 */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    // The four corners of each face; corner bits: 1 = max x, 2 = max y, 4 = max z.
    private static final int[][] FACES = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};

    public float x, y, z;
    public float xRot, yRot, zRot;
    private final float initialX, initialY, initialZ;
    private final List<float[]> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, List<float[]> cubes, Map<String, ModelPart> children) {
        this.x = initialX = x;
        this.y = initialY = y;
        this.z = initialZ = z;
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Puts this part and all below it back at their pivots, unrotated. */
    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = yRot = zRot = 0f;
        children.values().forEach(ModelPart::resetPose);
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0f || yRot != 0f || zRot != 0f) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack pose, VertexConsumer out, int light, int overlay, int color) {
        pose.pushPose();
        translateAndRotate(pose);
        PoseStack.Pose at = pose.last();
        for (float[] c : cubes) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    float cx = c[0] + ((corner & 1) != 0 ? c[3] : 0f);
                    float cy = c[1] + ((corner & 2) != 0 ? c[4] : 0f);
                    float cz = c[2] + ((corner & 4) != 0 ? c[5] : 0f);
                    out.addVertex(at, cx / 16f, cy / 16f, cz / 16f).setColor(color).setOverlay(overlay).setLight(light);
                }
            }
        }
        for (ModelPart child : children.values()) child.render(pose, out, light, overlay, color);
        pose.popPose();
    }
}
