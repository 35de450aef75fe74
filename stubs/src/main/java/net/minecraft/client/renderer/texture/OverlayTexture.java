/* Stand-in for the game's OverlayTexture: the packed overlay coordinate meaning "no damage tint". */
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0 (no white flash), v 10 (no red hurt tint), packed as u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
