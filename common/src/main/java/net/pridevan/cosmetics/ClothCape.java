/*
 * Builds a cape as 16 stacked rows whose angles bend with the player's lean and a travelling wave,
 * then submits front, back, side and rim quads as custom geometry on the body. submit first
 * computes per-row angles, then integrates them into a centreline and per-vertex normals,
 * offsetting by THICK to get the outer surface. The four small helpers only emit vertices in a set
 * winding and UV order. Nothing is drawn when the player is invisible, hides the cape, has no cape
 * texture, or wears elytra.
 */
package net.pridevan.cosmetics;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

/** Cape drawn as a bending strip of rows with thickness, curling and waving
 *  according to the player's cape lean. */
public final class ClothCape {
    private ClothCape() {}

    /**
     * Each row is one unit long after the 1/16 scale, so 16 rows give a 16-pixel cape.
     */
    private static final int ROWS = 16;
    /** Distance between the front and back faces of the cape. */
    private static final float THICK = 0.3f;

    /** Draws the cape on the body of the given model; the shape is computed
     *  from the render state each frame. */
    public static void submit(PoseStack pose, SubmitNodeCollector out,
                              int light, AvatarRenderState state,
                              PlayerModel model) {
        if (state.isInvisible || !state.showCape || state.skin == null || state.skin.cape() == null) return;
        // no cape while elytra are worn
        if (state.chestEquipment.is(Items.ELYTRA)) return;
        Identifier tex = state.skin.cape().texturePath();
        float lean = state.capeLean;
        float flap = state.capeFlap;
        float side = state.capeLean2;
        // Lean is mapped to 0–1 motion, full at 50. Example: a lean of 20 gives motion 0.4, root
        // tilt 6 + flap + 5.5 degrees, curl 6.5, wave amplitude 7.7 and speed 6.6.
        float motion = Math.min(1f, Math.max(0f, lean / 50f));
        // The offset from id mod 97 desynchronises the waves of different players.
        float t = state.ageInTicks / 20f + (state.id % 97) * 0.37f;
        float rootDeg = 6f + flap + lean * 0.5f * 0.55f;
        float curlDeg = lean * 0.5f * 0.45f + 5f * motion;
        float ampDeg = 2.5f + 13f * motion;
        float speed = 3f + 9f * motion;
        float[] py = new float[ROWS + 1], pz = new float[ROWS + 1];
        float[] ny = new float[ROWS + 1], nz = new float[ROWS + 1];
        // bend per row: the curl grows towards the bottom and the wave
        // amplitude fades towards the top edge
        float[] ang = new float[ROWS];
        for (int i = 0; i < ROWS; i++) {
            // k is the row centre from 0 at the top to 1 at the bottom. Curl scales with k^1.6 and
            // the wave with k, and the -0.42 per row phase makes the wave travel down.
            float k = (i + 0.5f) / ROWS;
            float deg = curlDeg * (float) Math.pow(k, 1.6)
                    + ampDeg * k * (float) Math.sin(t * speed - i * 0.42f);
            ang[i] = (float) Math.toRadians(deg);
        }
        for (int i = 0; i < ROWS; i++) {
            // Integrating unit steps: angle 0 runs straight along +y, and positive angles bend
            // towards +z.
            py[i + 1] = py[i] + (float) Math.cos(ang[i]);
            pz[i + 1] = pz[i] + (float) Math.sin(ang[i]);
        }
        for (int j = 0; j <= ROWS; j++) {
            // Vertex normals average the two adjacent rows, and the end vertices use their single
            // row, so shading is smooth across rows.
            float angle = j == 0 ? ang[0] : j == ROWS ? ang[ROWS - 1] : (ang[j - 1] + ang[j]) / 2f;
            ny[j] = -(float) Math.sin(angle);
            nz[j] = (float) Math.cos(angle);
        }
        pose.pushPose();
        model.body.translateAndRotate(pose);
        // The cape root is set 0.125 blocks behind the body origin.
        pose.translate(0f, 0f, 0.125f);
        // pull the cloth up onto the shoulders when wearing a chestplate
        if (!state.chestEquipment.isEmpty()) pose.translate(0f, -0.85f / 16f, 1.10f / 16f);
        // Tilt comes before the 1/16 scale, so translations above are in blocks and the geometry
        // below is in pixels.
        pose.rotate(Axis.XP.rotationDegrees(rootDeg));
        pose.rotate(Axis.ZP.rotationDegrees(side / 2f));
        pose.rotate(Axis.YP.rotationDegrees(-side / 2f));
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);
        // UVs follow the cape texture layout: front, back, side edges and
        // the top and bottom rims
        out.submitCustomGeometry(pose, RenderTypes.entityCutout(tex), (entry, vc) -> {
            for (int j = 0; j < ROWS; j++) {
                // Row j samples v from (1+j)/32 to (2+j)/32, so the 16 rows cover one contiguous
                // texture strip.
                float v0 = (1 + j) / 32f, v1 = (2 + j) / 32f;
                float oy0 = py[j] + ny[j] * THICK, oz0 = pz[j] + nz[j] * THICK;
                float oy1 = py[j + 1] + ny[j + 1] * THICK, oz1 = pz[j + 1] + nz[j + 1] * THICK;
                // The front face lies on the outer surface, offset THICK along the normal. The
                // back uses the centreline with the flipped normal, and its winding and u
                // direction are reversed.
                quad(vc, entry, light, -5, oy0, oz0, 5, oy1, oz1, 0.5f / 32f, 5.5f / 32f, v0, v1, 0, ny[j], nz[j], true);
                quad(vc, entry, light, -5, py[j], pz[j], 5, py[j + 1], pz[j + 1], 6f / 32f, 11f / 32f, v0, v1, 0, -ny[j], -nz[j], false);
                // Side strips join the inner and outer edges at x = -5 and x = 5, with normals
                // along -x and +x; the +x strip takes its two rows the other way round, so its
                // winding faces +x.
                edge(vc, entry, light, -5, py[j], pz[j], oy0, oz0, py[j + 1], pz[j + 1], oy1, oz1, 6f / 32f, 5.5f / 32f, v0, v1, -1);
                edge(vc, entry, light, 5, py[j + 1], pz[j + 1], oy1, oz1, py[j], pz[j], oy0, oz0, 0f, 0.5f / 32f, v1, v0, 1);
            }
            cap(vc, entry, light, py[0], pz[0], py[0] + ny[0] * THICK, pz[0] + nz[0] * THICK, 0.5f / 32f, 5.5f / 32f, 0f, 1f / 32f, 0, -1, 0);
            // The bottom rim runs from the outer to the inner point, the other way from the top
            // rim, so it faces down. Its y normal takes its sign from the last vertex normal's z.
            cap(vc, entry, light, py[ROWS] + ny[ROWS] * THICK, pz[ROWS] + nz[ROWS] * THICK, py[ROWS], pz[ROWS], 5.5f / 32f, 10.5f / 32f, 1f / 32f, 0f, 0, nz[ROWS] > 0 ? 1 : -1, 0);
        });
        pose.popPose();
    }

    /**
     * front picks the winding and mirrors u, so front and back faces both face out with the
     * texture unflipped.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose e, int light,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float uL, float uR, float v0, float v1,
                             float nx, float ny, float nz, boolean front) {
        if (front) {
            vert(vc, e, light, x0, y0, z0, uR, v0, nx, ny, nz);
            vert(vc, e, light, x1, y0, z0, uL, v0, nx, ny, nz);
            vert(vc, e, light, x1, y1, z1, uL, v1, nx, ny, nz);
            vert(vc, e, light, x0, y1, z1, uR, v1, nx, ny, nz);
        } else {
            vert(vc, e, light, x1, y0, z0, uR, v0, nx, ny, nz);
            vert(vc, e, light, x0, y0, z0, uL, v0, nx, ny, nz);
            vert(vc, e, light, x0, y1, z1, uL, v1, nx, ny, nz);
            vert(vc, e, light, x1, y1, z1, uR, v1, nx, ny, nz);
        }
    }

    /**
     * The quad runs inner-to-outer at one x, spanning one row.
     */
    private static void edge(VertexConsumer vc, PoseStack.Pose e, int light,
                             float x, float iy0, float iz0, float oy0, float oz0,
                             float iy1, float iz1, float oy1, float oz1,
                             float u0, float u1, float v0, float v1, float nx) {
        vert(vc, e, light, x, iy0, iz0, u0, v0, nx, 0, 0);
        vert(vc, e, light, x, oy0, oz0, u1, v0, nx, 0, 0);
        vert(vc, e, light, x, oy1, oz1, u1, v1, nx, 0, 0);
        vert(vc, e, light, x, iy1, iz1, u0, v1, nx, 0, 0);
    }

    /**
     * The rim spans the full width, from the first point to the second; swapping the two turns it
     * to face the other side.
     */
    private static void cap(VertexConsumer vc, PoseStack.Pose e, int light,
                            float iy, float iz, float oy, float oz,
                            float u0, float u1, float v0, float v1,
                            float nx, float ny, float nz) {
        vert(vc, e, light, -5, iy, iz, u1, v0, nx, ny, nz);
        vert(vc, e, light, 5, iy, iz, u0, v0, nx, ny, nz);
        vert(vc, e, light, 5, oy, oz, u0, v1, nx, ny, nz);
        vert(vc, e, light, -5, oy, oz, u1, v1, nx, ny, nz);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose e, int light,
                             float x, float y, float z, float u, float v,
                             float nx, float ny, float nz) {
        // White colour leaves the texture untinted, and no overlay applies damage tint.
        vc.addVertex(e, x, y, z).setColor(0xFFFFFFFF).setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(e, nx, ny, nz);
    }
}
