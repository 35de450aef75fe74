/* Stand-in for the game's RenderTypes: the render types entities, capes and the fire overlay use. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType fireScreenEffect(Identifier atlas) {
        return new RenderType("fire_screen_effect", atlas);
    }
}
