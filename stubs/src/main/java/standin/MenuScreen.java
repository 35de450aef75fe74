/*
 * Stand-in plumbing: the plain body of the game's sub-menus that the stand-in does not rebuild
 * (world list, server list, Realms, options). It shows its title and one button that goes back to
 * the screen it was opened from.
 */
package standin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MenuScreen extends Screen {
    public final Screen lastScreen;
    private final String back;

    protected MenuScreen(String title, Screen lastScreen, String back) {
        super(Component.literal(title));
        this.lastScreen = lastScreen;
        this.back = back;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal(back), b -> onClose())
                .bounds(width / 2 - 100, height - 40, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.text(font, title, (width - font.width(title)) / 2, 20, 0xFFFFFFFF, true);
    }
}
