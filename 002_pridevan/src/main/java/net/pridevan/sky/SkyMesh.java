/*
 * Builds a textured sphere once and draws it around the camera as a sky. build() fills a static
 * vertex buffer with quads on a latitude and longitude grid. draw() builds that buffer on first
 * use, then spins the sphere about the vertical axis and tints it by k. It renders with the
 * end-sky pipeline into the main render target.
 */
package net.pridevan.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

final class SkyMesh  {
    /**
     * The sphere uses 64 segments around, 32 rings from top to bottom, and a radius of 100.
     */
    private static final int SEG = 64, RINGS = 32;
    private static final float R = 100f;

    /**
     * The GPU buffer is created lazily in draw() and kept for every later draw; indexCount is set
     * alongside it.
     */
    private static GpuBuffer sphere;
    private static int indexCount;

    private SkyMesh() {
    }

    private static void build() {
        // One quad per grid cell needs 64 × 32 × 4 = 8192 vertices, and the byte buffer is sized
        // exactly to match.
        int verts = SEG * RINGS * 4;

        try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(verts * DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize())) {
            BufferBuilder b = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);

            for (int r = 0; r < RINGS; r++) {
                float v0 = r / (float) RINGS, v1 = (r + 1) / (float) RINGS;

                for (int s = 0; s < SEG; s++) {
                    float u0 = s / (float) SEG, u1 = (s + 1) / (float) SEG;

                    vertex(b, u0, v0);
                    vertex(b, u0, v1);
                    vertex(b, u1, v1);
                    vertex(b, u1, v0);
                }
            }
            // The mesh's index count later sizes the shared sequential quad index buffer in
            // draw().
            try (MeshData mesh = b.buildOrThrow()) {
                sphere = RenderSystem.getDevice().createBuffer(() -> "Nitro sky", GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
                indexCount = mesh.drawState().indexCount();
            }
        }
    }

    // Maps (u, v) onto a sphere: u is azimuth, v runs from top to bottom
    private static void vertex(BufferBuilder b, float u, float v) {
        double az = u * Math.PI * 2;
        // Elevation runs from π/2 at v=0, the top, to -π/2 at v=1, the bottom; v=0.5 gives y=0 on
        // the horizon, and u=0 points toward -Z.
        double el = Math.PI / 2 - v * Math.PI;
        float ce = (float) Math.cos(el);
        // A color of -1 is opaque white, so the texture shows without tint; the tint comes from k
        // in draw().
        b.addVertex(R * ce * (float) Math.sin(az), R * (float) Math.sin(el), -R * ce * (float) Math.cos(az))
            .setUv(u, v).setColor(-1);
    }

    static void draw(AbstractTexture tex, float k, float spinDegrees, Object openPass) {
        if (sphere == null) build();

        // The model-view matrix is copied first, so the Y spin does not change the shared matrix.
        Matrix4f view = new Matrix4f(RenderSystem.getModelViewMatrix()).rotateY((float) Math.toRadians(spinDegrees));
        // k scales the red, green and blue of the color modulator while alpha stays at 1.
        GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(view, new Vector4f(k, k, k, 1f),
                new Vector3f(), new Matrix4f());

        RenderSystem.AutoStorageIndexBuffer quads = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        GpuBuffer indices = quads.getBuffer(indexCount);
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();

        // Empty clear values mean the pass draws over the current color and depth without clearing
        // them.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Nitro sky",
                target.getColorTextureView(), OptionalInt.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderPipelines.END_SKY);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transform);
            // REPEAT wraps u across the seam where u=1 meets u=0, while CLAMP_TO_EDGE keeps v from
            // bleeding past the poles.
            pass.bindTexture("Sampler0", tex.getTextureView(), RenderSystem.getSamplerCache().getSampler(AddressMode.REPEAT,
                    AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, false));

            pass.setVertexBuffer(0, sphere);
            pass.setIndexBuffer(indices, quads.type());
            // Draws every index of the sphere as a single instance.
            pass.drawIndexed(0, 0, indexCount, 1);
        }
    }
}
