/*
 * Stand-in for the game's Screen: a full-window GUI page with a title and buttons. init(mc, w, h)
 * sets it up and fires ScreenEvents.AFTER_INIT; the default input methods hand clicks to the
 * buttons and close on Esc; the default background is the panorama on the title, and a dark wash
 * over a level.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class Screen {
    private static final Identifier PANORAMA = Identifier.withDefaultNamespace("textures/gui/title/background/panorama.png");

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
        for (ScreenEvents.AfterInit l : ScreenEvents.AFTER_INIT.listeners()) l.afterInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** The live widget list (Fabric's Screens.getWidgets answers it). */
    public List<Button> children() {
        return widgets;
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (minecraft.level == null) extractPanorama(g, delta);
        else g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public void extractPanorama(GuiGraphicsExtractor g, float delta) {
        g.blit(RenderPipelines.GUI_TEXTURED, PANORAMA, 0, 0, 0f, 0f, width, height, width, height, width, height);
    }

    /** Draws the widgets; subclasses draw their own content around this. */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (Button b : widgets) b.extractRenderState(g, mouseX, mouseY, delta);
    }

    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        // Widgets drawn last are on top, so they are asked first.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            if (widgets.get(i).mouseClicked(e, doubled)) return true;
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent e) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        return false;
    }

    public boolean mouseScrolled(double x, double y, double h, double v) {
        return false;
    }

    /** Esc (SDL scancode 41) closes the screen when it allows that. */
    public boolean keyPressed(KeyEvent e) {
        if (e.key() == 41 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent e) {
        return false;
    }
}
