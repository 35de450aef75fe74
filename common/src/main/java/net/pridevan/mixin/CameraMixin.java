/*
 * Free-look camera for the Perspective module: while it is active and the camera is detached
 * (third person), the camera takes the module's own yaw and pitch instead of the player's, so the
 * view orbits the player while the player keeps facing the same way.
 */
package net.pridevan.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow protected abstract void setRotation(float yRot, float xRot);

    // Runs right after setup has turned the camera to the player, before it moves back from it.
    @Inject(method = "setup", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setRotation(FF)V", ordinal = 0, shift = At.Shift.AFTER))
    private void nitro$freeLook(Entity entity, boolean detached, boolean mirror, float partialTick, CallbackInfo ci) {
        var p = ModuleManager.PERSPECTIVE;
        if (detached && p != null && p.active()) setRotation(p.yaw(), p.pitch());
    }
}
