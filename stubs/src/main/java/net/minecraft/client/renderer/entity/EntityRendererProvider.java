/* Stand-in for the game's EntityRendererProvider: only its Context, handed to renderers and to layer callbacks. */
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    final class Context {
    }
}
