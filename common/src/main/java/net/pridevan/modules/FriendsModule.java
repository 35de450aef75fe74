/*
 * Friends: a HUD line with the count of unread messages and pending friend requests, and the
 * popups setting that the tick handler copies into Friends.popups. It has nothing to show while
 * the friends service is unavailable (the mod menu then hides the module as well).
 */
package net.pridevan.modules;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.pridevan.friends.Friends;
import net.pridevan.module.HudModule;
import net.pridevan.module.Setting;

public class FriendsModule extends HudModule {
    public final Setting.Bool popups = add(new Setting.Bool("popups", "Pop-ups", true));

    public FriendsModule() {
        super("friends", "Friends", "Shows unread messages and friend requests, with pop-ups for messages, requests and friends coming online.",
              "FRND", true, 0.88, 0.45);
    }

    @Override
    public boolean hidden() { return !Friends.available(); }

    @Override
    public void render(GuiGraphicsExtractor g, boolean preview) {
        line(g, "Friends: " + Friends.unread() + " unread");
    }
}
