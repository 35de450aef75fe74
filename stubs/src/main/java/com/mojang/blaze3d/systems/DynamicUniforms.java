/*
 * Stand-in for the game's DynamicUniforms: writes one transform block (model-view, colour
 * modulator, model offset, texture matrix) into a uniform buffer and answers its slice. The 001
 * form takes the first two values; the 002 form takes all four.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public class DynamicUniforms {
    public com.mojang.renderpearl.api.buffers.GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator) {
        return writeTransform(modelView, colorModulator, new Vector3f(), new Matrix4f());
    }

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset,
                                         Matrix4fc textureMatrix) {
        // std140 layout: mat4 at 0, vec4 at 64, vec3 at 80 (padded to 16), mat4 at 96. Direct memory,
        // as JOML writes through its address.
        ByteBuffer block = ByteBuffer.allocateDirect(160).order(ByteOrder.nativeOrder());
        modelView.get(0, block);
        colorModulator.get(64, block);
        modelOffset.get(80, block);
        textureMatrix.get(96, block);
        return new GpuBuffer("Dynamic transforms", GpuBuffer.USAGE_UNIFORM, block).slice();
    }
}
