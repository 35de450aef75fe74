/*
 * Stand-in for the game's RenderSystem: the shared GPU objects both mod parts reach statically
 * (device, sampler cache, dynamic uniforms, the sequential quad index buffer) and the model-view
 * matrix the level renderer sets from the camera. Both the 001 (renderpearl) and the 002 (blaze3d)
 * forms of each call are here.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final DynamicUniforms UNIFORMS = new DynamicUniforms();
    private static final AutoStorageIndexBuffer QUAD_INDICES = new AutoStorageIndexBuffer();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return UNIFORMS;
    }

    public static Matrix4fc getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }

    public static void setModelViewMatrix(Matrix4fc matrix) {
        MODEL_VIEW.set(matrix);
    }

    // Quads are the only primitive either API names here, so both share the one quad index buffer.
    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return QUAD_INDICES;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        return QUAD_INDICES;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return new CompiledRenderPipeline(pipeline);
    }

    // Projection, fog and lighting blocks would be bound here; without a GPU nothing reads them.
    public static void bindDefaultUniforms(com.mojang.renderpearl.api.commands.RenderPass pass) {
    }

    public static void bindDefaultUniforms(RenderPass pass) {
    }

    /** The shared index buffer for quads (a handle: nothing reads its indices). */
    public static final class AutoStorageIndexBuffer {
        private final GpuBuffer buffer = new GpuBuffer();

        public GpuBuffer getBuffer(int neededIndices) {
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
