/*
 * Stand-in for the game's PoseStack: a stack of real JOML matrices. Both the 001 form rotate(q)
 * and the 002 form mulPose(q) are here, and translate takes floats or doubles.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose)));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose.rotate(rotation);
    }

    public void rotate(Quaternionfc rotation) {
        mulPose(rotation);
    }

    /** One entry: the position matrix; the normal matrix follows from it. */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return pose.normal(new Matrix3f());
        }
    }
}
