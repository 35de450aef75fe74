/*
 * Stand-in for the game's MouseHandler. Positions are GUI coordinates. With a screen open,
 * presses, releases, drags and scrolls go to the screen; with none, buttons drive the mouse key
 * mappings, movement accumulates and turns the player once a frame (smoothed with the cinematic
 * camera), and scrolling changes the hotbar slot.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    // Starts in the middle of the GUI, as the game centres the pointer.
    private double xpos = 480, ypos = 270;
    private int activeButton = -1;
    private double accumulatedDX;
    private double accumulatedDY;
    private double smoothDX, smoothDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action: 1 press (GLFW_PRESS), 0 release. */
    public void onButton(long window, MouseButtonInfo info, int action) {
        boolean press = action == 1;
        activeButton = press ? info.button() : -1;
        Screen screen = minecraft.screen;
        if (screen != null) {
            MouseButtonEvent e = new MouseButtonEvent(xpos, ypos, info);
            if (press) screen.mouseClicked(e, false);
            else screen.mouseReleased(e);
        } else {
            KeyMapping.keyChanged(InputConstants.Type.MOUSE, info.button(), press);
        }
    }

    public void onScroll(long window, double h, double v) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(xpos, ypos, h, v);
        } else if (minecraft.player != null && v != 0) {
            // Scrolling up picks the slot to the left, wrapping round the nine slots.
            Inventory inv = minecraft.player.getInventory();
            inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(v), 9));
        }
    }

    public void onMove(long window, double x, double y) {
        double dx = x - xpos, dy = y - ypos;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (activeButton != -1) {
                MouseButtonInfo info = new MouseButtonInfo(activeButton);
                screen.mouseDragged(new MouseButtonEvent(x, y, info), dx, dy);
            }
        } else {
            accumulatedDX += dx;
            accumulatedDY += dy;
        }
    }

    /** Called once a frame: turns the player by the movement gathered since the last frame. */
    public void handleAccumulatedMovement() {
        if (minecraft.screen == null) turnPlayer(0.05);
        accumulatedDX = 0;
        accumulatedDY = 0;
    }

    private void turnPlayer(double movementTime) {
        double dx = accumulatedDX, dy = accumulatedDY;
        if (minecraft.options.smoothCamera) {
            // The cinematic camera turns by a share of the movement still owed each frame.
            smoothDX += dx;
            smoothDY += dy;
            double share = Math.min(1.0, movementTime * 10.0);
            dx = smoothDX * share;
            dy = smoothDY * share;
            smoothDX -= dx;
            smoothDY -= dy;
        } else {
            smoothDX = 0;
            smoothDY = 0;
        }
        // This call (LocalPlayer.turn(DD)V) is what the Perspective mixin redirects.
        if (this.minecraft.player != null) this.minecraft.player.turn(dx, dy);
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
