/*
 * Stand-in for the game's GuiGraphicsExtractor: the 2D drawing calls of screens and the HUD. No
 * pixels: each call maps its coordinates through the real JOML pose stack, clips against the
 * scissor stack, and records what it drew into standin.Frame (texts with their positions,
 * fills, gradients, blits, items, GUI entities). entity() sends the avatar through the game's
 * entity renderer as the game does.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

import standin.Frame;

public class GuiGraphicsExtractor {
    private static final int FULL_BRIGHT = 0xF000F0;

    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Screen-space clip rectangles {x0, y0, x1, y1}; the top one is in force. */
    private final Deque<float[]> scissor = new ArrayDeque<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    /** The axis-aligned screen rectangle covering this local rectangle, cut by the scissor; null when nothing is left. */
    private float[] area(float x0, float y0, float x1, float y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        float[] r = {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
        float[] clip = scissor.peek();
        if (clip != null) {
            r[0] = Math.max(r[0], clip[0]);
            r[1] = Math.max(r[1], clip[1]);
            r[2] = Math.min(r[2], clip[2]);
            r[3] = Math.min(r[3], clip[3]);
        }
        return r[0] < r[2] && r[1] < r[3] ? r : null;
    }

    private static String rect(float[] r) {
        return Math.round(r[0]) + "," + Math.round(r[1]) + " " + Math.round(r[2]) + "," + Math.round(r[3]);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        float[] r = area(x0, y0, x1, y1);
        if (r != null) Frame.record("fill", rect(r) + String.format(" #%08X", color));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        float[] r = area(x0, y0, x1, y1);
        if (r != null) Frame.record("gradient", rect(r) + String.format(" #%08X #%08X", colorTop, colorBottom));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, w, h, uWidth, vHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        float[] r = area(x, y, x + w, y + h);
        if (r != null) Frame.record("blit", texture + " " + rect(r));
    }

    /** Clips later drawing to this rectangle (mapped through the pose) within the current clip. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        float[] r = area(x0, y0, x1, y1);
        scissor.push(r != null ? r : new float[4]);
        Frame.record("scissor", r != null ? rect(r) : "empty");
    }

    public void disableScissor() {
        scissor.pop();
    }

    public void text(Font font, String s, int x, int y, int color, boolean shadow) {
        text(s, font.width(s), x, y, color);
    }

    public void text(Font font, Component s, int x, int y, int color, boolean shadow) {
        text(s.getString(), font.width(s), x, y, color);
    }

    public void text(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) {
        text(s.text(), font.width(s), x, y, color);
    }

    private void text(String s, int w, int x, int y, int color) {
        // As in the game, fully transparent text is not drawn.
        if (color >>> 24 == 0 || s.isEmpty()) return;
        if (area(x, y, x + w, y + 9) == null) return;
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        Frame.text(s, at.x, at.y, color);
    }

    /** Draws an item icon without its count or bar. */
    public void fakeItem(ItemStack stack, int x, int y) {
        float[] r = area(x, y, x + 16, y + 16);
        if (r != null && !stack.isEmpty()) Frame.record("item", stack.getItem().id + " " + rect(r));
    }

    /** Draws an avatar in the box x0,y0 - x1,y1 through the entity renderer, lit full bright. */
    public void entity(AvatarRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraOrientation, int x0, int y0, int x1, int y1) {
        float[] r = area(x0, y0, x1, y1);
        if (r == null) return;
        Frame.record("entity", rect(r));
        PoseStack poseStack = new PoseStack();
        poseStack.translate((r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f, 0f);
        poseStack.scale(scale, scale, -scale);
        poseStack.translate(translation.x, translation.y, translation.z);
        poseStack.mulPose(rotation);
        Minecraft.getInstance().getEntityRenderDispatcher()
                .submitAvatar(state, poseStack, new SubmitNodeCollector(), FULL_BRIGHT);
    }
}
