/*
 * Shows the mod's title screen wherever the game opens its own, unless the player asked for the
 * vanilla menu (NitroTitleScreen.showVanilla).
 */
package net.pridevan.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.pridevan.gui.NitroTitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftMixin {
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void nitro$titleScreen(Screen screen, CallbackInfo ci) {
        // Exact class, as the "Nitro menu" button's check, so subclasses are left alone.
        if (screen != null && screen.getClass() == TitleScreen.class && !NitroTitleScreen.showVanilla) {
            ci.cancel();
            ((Minecraft) (Object) this).setScreen(new NitroTitleScreen());
        }
    }
}
