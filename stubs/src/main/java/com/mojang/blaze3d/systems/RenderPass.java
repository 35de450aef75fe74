/*
 * Stand-in for the game's blaze3d RenderPass (the 002 GPU API), opened by a command encoder and
 * closed by try-with-resources. There are no pixels: bindings have nothing to feed, and each draw
 * is recorded in the frame with its pipeline's name and the label of the texture last bound.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import standin.Frame;

public class RenderPass implements AutoCloseable {
    private final String label;
    private RenderPipeline pipeline;
    private GpuTextureView texture;
    private boolean closed;

    RenderPass(String label) {
        this.label = label;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
        this.texture = texture;
    }

    public void setVertexBuffer(int slot, GpuBuffer vertices) {
    }

    public void setIndexBuffer(GpuBuffer indices, VertexFormat.IndexType type) {
    }

    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        if (closed || pipeline == null) throw new IllegalStateException("Render pass " + label + " is closed or has no pipeline");
        Frame.record("draw", pipeline.name() + (texture == null ? "" : " " + texture.label()));
    }

    @Override
    public void close() {
        closed = true;
    }
}
