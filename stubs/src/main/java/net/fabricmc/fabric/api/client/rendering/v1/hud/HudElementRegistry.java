/*
 * Stand-in for Fabric's HudElementRegistry: HUD elements drawn in order after the vanilla HUD,
 * each frame while a level is shown and the GUI is not hidden (the stand-in Minecraft draws them).
 */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static Collection<HudElement> elements() {
        return ELEMENTS.values();
    }

    @FunctionalInterface
    public interface HudElement {
        /** delta is the partial tick of the frame. */
        void render(GuiGraphicsExtractor g, float delta);
    }
}
