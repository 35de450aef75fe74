/*
 * On the first draw, builds a static GPU vertex buffer holding a 64 by 32 quad sphere of radius
 * 100. Its UVs span the whole texture. Every draw rotates the current model-view matrix around Y,
 * writes it with the factor k as dynamic uniforms, and issues an indexed draw on vanilla's shared
 * sequential quad index buffer.
 */
package net.pridevan.sky;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Draws the skybox texture on a UV sphere around the camera. The sphere mesh
 * is built once and reused.
 */
final class SkyMesh {
    private static final int SEG = 64;
    private static final int RINGS = 32;
    private static final float R = 100.0F;

    private SkyMesh() {}

    /**
     * Null until the first draw, after which it is never rebuilt. indexCount is set alongside it
     * and sizes both the index request and the draw.
     */
    private static GpuBuffer sphere;
    private static int indexCount;

    private static void build() {
        // Four vertices per quad, one quad per ring segment.
        int max = RINGS * SEG * 4;
        // Exactly 32 × 64 × 4 = 8192 vertices, so the loop fills the scratch buffer completely;
        // changing SEG or RINGS resizes it.
        try (var scratch = ByteBufferBuilder.exactlySized(
                max * DefaultVertexFormat.POSITION_TEX_COLOR.getVertexSize())) {
            var b = new BufferBuilder(scratch, PrimitiveTopology.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            for (int r = 0; r < RINGS; r++) {
                float v0 = (float) r / RINGS;
                float v1 = (float) (r + 1) / RINGS;
                for (int s = 0; s < SEG; s++) {
                    float u0 = (float) s / SEG;
                    float u1 = (float) (s + 1) / SEG;
                    // In the top band v0 is 0, so the first and last vertices coincide at the pole
                    // and those quads are degenerate; the same holds for the bottom band.
                    vertex(b, u0, v0);
                    vertex(b, u0, v1);
                    vertex(b, u1, v1);
                    vertex(b, u1, v0);
                }
            }
            // The scratch memory and mesh data are released here; only the GPU buffer created from
            // them survives.
            try (MeshData mesh = b.buildOrThrow()) {
                sphere = RenderSystem.getDevice()
                        .createBuffer(() -> "Nitro sky", 32, mesh.vertexBuffer());
                indexCount = mesh.drawState().indexCount();
            }
        }
    }

    /**
     * Adds a white vertex on the sphere: u maps to azimuth, v runs from the
     * top pole (0) to the bottom pole (1).
     */
    private static void vertex(BufferBuilder b, float u, float v) {
        // For example, u = 0.25 and v = 0.5 give az = π/2 and el = 0, so the vertex lands at (100,
        // 0, ≈0). u = 0 puts the texture seam toward −Z.
        double az = u * Math.PI * 2.0;
        double el = Math.PI / 2.0 - v * Math.PI;
        float ce = (float) Math.cos(el);
        b.addVertex(R * ce * (float) Math.sin(az), R * (float) Math.sin(el),
                -R * ce * (float) Math.cos(az)).setUv(u, v).setColor(0xFFFFFFFF);
    }

    /**
     * Returns silently if passObj is not a RenderPass. k goes in as (k, k, k, 1), scaling the
     * colour channels equally while keeping alpha at 1.
     */
    static void draw(AbstractTexture tex, float k, float spinDeg, Object passObj) {
        if (!(passObj instanceof RenderPass p)) return;
        if (sphere == null) build();
        Matrix4f mv = RenderSystem.getModelViewMatrixCopy().rotateY((float) Math.toRadians(spinDeg));
        GpuBufferSlice xf = RenderSystem.getDynamicUniforms()
                .writeTransform(mv, new Vector4f(k, k, k, 1.0F));
        RenderSystem.AutoStorageIndexBuffer seq = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        // Asking for indexCount entries ensures the shared sequential buffer is large enough for
        // the whole sphere.
        GpuBuffer ibo = seq.getBuffer(indexCount);
        p.pushDebugGroup(() -> "Nitro sky");
        // Reuses vanilla's end-sky pipeline.
        p.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.END_SKY));
        RenderSystem.bindDefaultUniforms(p);
        p.setUniform("DynamicTransforms", xf);
        // Wrap around horizontally, clamp at the poles.
        p.setUniform("Sampler0", tex.getTextureView(), RenderSystem.getSamplerCache()
                .getSampler(AddressMode.REPEAT, AddressMode.CLAMP_TO_EDGE,
                        FilterMode.LINEAR, FilterMode.LINEAR, false));
        p.setVertexBuffer(0, sphere.slice());
        p.setIndexBuffer(ibo, seq.type());
        p.drawIndexed(indexCount, 1, 0, 0, 0);
        p.popDebugGroup();
    }

}
