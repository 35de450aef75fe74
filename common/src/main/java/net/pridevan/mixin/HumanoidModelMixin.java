/*
 * Poses the player model for emotes: after the game's own animation setup, Emotes.poseFor blends
 * the emote of the model's entity (local player, remote player or the preview's reserved id) over
 * the pose it just computed.
 */
package net.pridevan.mixin;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.pridevan.cosmetics.Emotes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public class HumanoidModelMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void nitro$emote(HumanoidRenderState state, CallbackInfo ci) {
        Emotes.poseFor((HumanoidModel<?>) (Object) this, state.id);
    }
}
