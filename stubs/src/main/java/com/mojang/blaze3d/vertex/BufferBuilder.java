/*
 * Stand-in for the game's BufferBuilder: writes each vertex's attributes at their offsets in the
 * vertex format, into a ByteBufferBuilder, and counts the vertices. Takes the 001
 * (PrimitiveTopology) or the 002 (VertexFormat.Mode) primitive mode.
 */
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;
import java.util.function.IntUnaryOperator;

public class BufferBuilder implements VertexConsumer {
    private final ByteBuffer buffer;
    private final VertexFormat format;
    private final IntUnaryOperator indexCount;
    private int vertices;
    private int start;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology mode, VertexFormat format) {
        this(bytes, format, mode::indexCount);
    }

    public BufferBuilder(ByteBufferBuilder bytes, VertexFormat.Mode mode, VertexFormat format) {
        this(bytes, format, mode::indexCount);
    }

    private BufferBuilder(ByteBufferBuilder bytes, VertexFormat format, IntUnaryOperator indexCount) {
        this.buffer = bytes.buffer;
        this.format = format;
        this.indexCount = indexCount;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        ByteBuffer data = buffer.slice(0, vertices * format.getVertexSize()).order(buffer.order());
        return new MeshData(data, new MeshData.DrawState(indexCount.applyAsInt(vertices)));
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Unlike the game's BufferBuilder, which throws when the previous vertex left an element
        // of its format unset, this stub starts the next vertex without checking, and unset bytes
        // keep whatever they held.
        start = vertices++ * format.getVertexSize();
        return putFloats("Position", x, y, z);
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return putFloats("UV0", u, v);
    }

    @Override
    public VertexConsumer setColor(int argb) {
        // Stored as bytes R, G, B, A.
        int at = at("Color");
        if (at >= 0) buffer.putInt(at, Integer.reverseBytes(Integer.rotateLeft(argb, 8)));
        return this;
    }

    private int at(String element) {
        int offset = format.offsetOf(element);
        return offset < 0 ? -1 : start + offset;
    }

    private VertexConsumer putFloats(String element, float... values) {
        int at = at(element);
        if (at >= 0) for (int i = 0; i < values.length; i++) buffer.putFloat(at + i * 4, values[i]);
        return this;
    }
}
