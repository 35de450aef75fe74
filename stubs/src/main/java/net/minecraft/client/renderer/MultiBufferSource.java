/*
 * Stand-in for the game's MultiBufferSource: hands out a vertex consumer per render type. There
 * are no pixels, so BufferSource's consumers count each vertex into the frame ("vertex").
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import standin.Frame;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    final class BufferSource implements MultiBufferSource {
        private static final VertexConsumer COUNTER = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                Frame.count("vertex", 1);
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return this;
            }
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return COUNTER;
        }
    }
}
