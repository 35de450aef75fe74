/* Stand-in for the game's RenderType: how something is drawn (its name) and with which texture. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    /** "name texture", the detail line the frame records. */
    @Override
    public String toString() {
        return name + " " + texture;
    }
}
