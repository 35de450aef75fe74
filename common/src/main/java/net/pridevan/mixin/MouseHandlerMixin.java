/*
 * Hooks mouse input to count clicks and let the zoom feature take over scrolling and scale mouse
 * turning. Each hook runs at the head of its vanilla method and reads the shared
 * ModuleManager.ZOOM instance, which may be null.
 */
package net.pridevan.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import net.pridevan.module.ModuleManager;
import net.pridevan.modules.ClickCounter;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Shadow private double accumulatedDX;
    @Shadow private double accumulatedDY;

    @Inject(method = "onButton", at = @At("HEAD"))
    private void nitro$onButton(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        // Only presses count, and only while no screen is open, so releases and clicks inside
        // menus are ignored.
        if (action == GLFW.GLFW_PRESS && Minecraft.getInstance().screen == null) {
            ClickCounter.click(info.button());
        }
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void nitro$onScroll(long window, double h, double v, CallbackInfo ci) {
        // Cancelling at HEAD stops the normal scroll handling, but only when zoom reports it used
        // the scroll.
        if (ModuleManager.ZOOM != null && ModuleManager.ZOOM.onScroll(v)) ci.cancel();
    }

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void nitro$turnPlayer(double time, CallbackInfo ci) {
        if (ModuleManager.ZOOM != null && ModuleManager.ZOOM.zooming()) {
            double f = ModuleManager.ZOOM.sensitivityFactor();
            // Scales the pending mouse movement before vanilla turns the player; at 4x zoom the
            // factor is 0.25, so a movement of 8 becomes 2.
            accumulatedDX *= f;
            accumulatedDY *= f;
        }
    }
}
