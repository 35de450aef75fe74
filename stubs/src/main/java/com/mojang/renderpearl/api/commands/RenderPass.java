/*
 * Stand-in for the game's renderpearl RenderPass (the 001 GPU API), the pass the sky is drawn in.
 * There are no pixels: bindings have nothing to feed, so they only need to be accepted, and each
 * draw is recorded in the frame with the name of the pipeline it used and the label of the texture
 * last bound as a sampler uniform.
 */
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;

import standin.Frame;

public class RenderPass {
    private final String label;
    private final Deque<String> debugGroups = new ArrayDeque<>();
    private CompiledRenderPipeline pipeline;
    private GpuTextureView texture;

    public RenderPass(String label) {
        this.label = label;
    }

    public void pushDebugGroup(Supplier<String> name) {
        debugGroups.push(name.get());
    }

    public void popDebugGroup() {
        debugGroups.pop();
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        this.texture = texture;
    }

    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {
    }

    public void setIndexBuffer(GpuBuffer indices, VertexFormat.IndexType type) {
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        if (pipeline == null) throw new IllegalStateException("No pipeline set in render pass " + label);
        Frame.record("draw", pipeline.info().name() + (texture == null ? "" : " " + texture.label()));
    }
}
