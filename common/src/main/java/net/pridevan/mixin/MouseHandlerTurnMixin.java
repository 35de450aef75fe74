/*
 * Routes mouse turning to the Perspective module while it is active: the deltas turn the
 * free-look camera through Perspective.turn and the player's own rotation stays as it was.
 */
package net.pridevan.mixin;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;
import net.pridevan.module.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(MouseHandler.class)
public class MouseHandlerTurnMixin {
    @Redirect(method = "turnPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void nitro$freeLook(LocalPlayer player, double dx, double dy) {
        var p = ModuleManager.PERSPECTIVE;
        if (p != null && p.active()) p.turn(dx, dy);
        else player.turn(dx, dy);
    }
}
