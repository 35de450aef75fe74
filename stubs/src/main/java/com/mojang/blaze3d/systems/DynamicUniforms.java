/*
 * Stand-in for the game's DynamicUniforms: answers the uniform buffer slice of one transform block
 * (model-view, colour modulator, model offset, texture matrix); without a GPU nothing reads the
 * values. The 001 form takes the first two values; the 002 form takes all four.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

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
        return new GpuBuffer().slice();
    }
}
