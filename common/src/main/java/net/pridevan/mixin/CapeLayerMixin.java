/*
 * Draws the cloth cape (ClothCape) in place of the game's flat cape. ClothCape decides itself
 * whether there is a cape to draw, so the game's own cape layer never draws.
 */
package net.pridevan.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.pridevan.cosmetics.ClothCape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CapeLayer.class)
public class CapeLayerMixin {
    // The full descriptor picks the real method, not the generic bridge.
    @Inject(method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/AvatarRenderState;FF)V",
            at = @At("HEAD"), cancellable = true)
    @SuppressWarnings("unchecked")
    private void nitro$clothCape(PoseStack pose, SubmitNodeCollector out, int light, AvatarRenderState state,
                                 float yRot, float xRot, CallbackInfo ci) {
        ci.cancel();
        ClothCape.submit(pose, out, light, state,
                ((RenderLayer<AvatarRenderState, PlayerModel>) (Object) this).getParentModel());
    }
}
