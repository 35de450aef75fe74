/*
 * Draws a two-pane friends and chat overlay. The left pane lists incoming requests, groups,
 * friends and sent requests, and the right pane shows the open conversation above a message box.
 * Every frame rebuilds the clickable rectangles into hits while drawing. mouseClicked searches
 * them in reverse, so the area drawn last wins. The open conversation id is held in open and
 * copied into the static lastOpen and Friends.openChat each frame, so a reopened screen returns to
 * it. Typed keys go to the add-friend field or the message box depending on addFocused, and Enter
 * submits whichever one has focus.
 */
package net.pridevan.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.pridevan.compat.Compat;
import net.pridevan.friends.Friends;

public class FriendsScreen extends Screen {

    private static final int BG       = 0xF20B0E14;
    private static final int CARD     = 0x14FFFFFF;
    private static final int CARD_HOVER = 0x26FFFFFF;
    private static final int CARD_ON  = 0x383B82F6;
    private static final int TEXT     = 0xFFFFFFFF;
    private static final int MUTED    = 0xFFB6BECC;
    private static final int FAINT    = 0xFF737C8C;
    private static final int GREEN    = 0xFF35D07F;
    private static final int BLUE     = 0xFF3B82F6;
    private static final int RED      = 0xFFFF5D5D;

    /**
     * Formats message header times as hour:minute in the machine's default time zone. One instance
     * is shared by every header line.
     */
    private static final DateTimeFormatter CLOCK =
            DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    /**
     * A clickable rectangle recorded while drawing; click runs when a press lands inside it.
     */
    private record Hit(int x, int y, int w, int h, Runnable click) {}
    /**
     * Cleared at the start of every render, so it only describes the last drawn frame and holds
     * nothing before the first one.
     */
    private final List<Hit> hits = new ArrayList<>();

    private final Screen parent;
    /**
     * Construction time, used to fade the backdrop in over the first 160 ms.
     */
    private final long opened = System.currentTimeMillis();

    // The open chat survives leaving the screen.
    private static String lastOpen;
    /**
     * Starts from lastOpen, so a new screen resumes the previous conversation or the one set by
     * openNext.
     */
    private String open = lastOpen;
    private String message = "";
    private String addName = "";
    private String note = "";
    private boolean noteBad;
    private boolean addFocused;
    /**
     * Time the status note was set; the note stays visible for 5 seconds after this.
     */
    private long noteAt;
    private double listScroll;
    private double chatScroll;
    /**
     * Scroll limits computed during the last render. mouseScrolled clamps against them, so they
     * are zero until the first frame.
     */
    private int listMax, chatMax;
    /**
     * Last time the open chat was marked read; used to space those calls at least 2.5 s apart.
     */
    private long readAt;

    public FriendsScreen(Screen parent) {
        super(Component.literal("Friends"));
        this.parent = parent;
    }

    /**
     * Only affects a screen constructed afterwards, because a showing screen overwrites lastOpen
     * with its own open value every frame.
     */
    public static void openNext(String chat) { lastOpen = chat; }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float d) {
        // t rises from 0 to 1 over 160 ms and scales the alpha of both gradient colours; 80 ms
        // after opening, t is 0.5.
        float t = Math.min(1f, (System.currentTimeMillis() - opened) / 160f);
        g.fillGradient(0, 0, width, height, Render2D.alpha(0x8C05070B, t), Render2D.alpha(0xB005070B, t));
    }

    /**
     * Sets the status line above the add field; bad picks red over green. Error callbacks from
     * Friends also arrive here.
     */
    private void say(String text, boolean bad) { note = text; noteBad = bad; noteAt = System.currentTimeMillis(); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        // Clearing first keeps the clickable areas in step with what this frame draws.
        hits.clear();

        // The panel is capped at 560 by 320 with at least 12 px of margin on each side; a 400-wide
        // window gives w = 376 and x = 12.
        int w = Math.min(width - 24, 560), h = Math.min(height - 24, 320);
        int x = (width - w) / 2, y = (height - h) / 2;
        Render2D.shadow(g, x, y, w, h, 8, 14, 0x5A);
        Render2D.round(g, x, y, w, h, 8, BG);
        Render2D.border(g, x, y, w, h, 8, 0x1FFFFFFF);

        // Drop a conversation that no longer exists.
        if (open != null && Friends.chat(open) == null && Friends.friendOfDm(open) == null) open = null;
        // Publishing the choice every frame keeps Friends.openChat current; onClose sets it back
        // to null.
        Friends.openChat = open;
        lastOpen = open;

        // The list pane takes two fifths of the panel, capped at 170; w = 376 gives 150.
        // mouseScrolled recomputes the divider at lw + 4 to decide which pane to scroll.
        int lw = Math.min(170, w * 2 / 5);
        left(g, mx, my, x + 8, y + 8, lw - 8, h - 16);
        g.fillGradient(x + lw + 4, y + 8, x + lw + 5, y + h - 8, CARD, CARD);
        right(g, mx, my, x + lw + 12, y + 8, w - lw - 20, h - 16);
    }

    // ===== left: conversations =====

    private void left(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h) {
        UI.bold(g, "Friends", x + 2, y + 2, TEXT);
        long online = Friends.friends().stream().filter(Friends.Friend::online).count();
        String count = online + " online";
        UI.text(g, count, x + w - UI.w(count) - 2, y + 2, FAINT);

        // The scrolling band ends 34 px above the pane bottom, leaving room for the pinned add
        // field, and the scissor clips rows outside it.
        int top = y + 16, bottom = y + h - 34;
        g.enableScissor(x, top, x + w, bottom);
        // cy starts above the band by the scroll offset, and each section advances it, so it ends
        // at the content's bottom edge.
        int cy = top - (int) listScroll;

        if (!Friends.incoming().isEmpty()) {
            cy = label(g, "REQUESTS", x, cy);
            for (Friends.Request r : Friends.incoming()) {
                // Hover also requires the pointer to be inside the visible band, so rows scrolled
                // under the clip don't highlight.
                boolean hov = inside(mx, my, x, cy, w, 22) && my >= top && my < bottom;
                Render2D.round(g, x, cy, w, 22, 4, hov ? CARD_HOVER : CARD);
                UI.text(g, Friends.fit(r.name(), w - 54), x + 6, cy + 7, TEXT);
                int bx = x + w - 44;
                Render2D.round(g, bx, cy + 3, 18, 16, 4, BLUE);
                UI.center(g, "+", bx + 9, cy + 7, TEXT);
                Render2D.round(g, bx + 22, cy + 3, 18, 16, 4, 0x33FFFFFF);
                UI.center(g, "x", bx + 31, cy + 7, MUTED);
                // Buttons become clickable only for rows at least partly inside the visible band, and
                // only on the part of them that the band shows.
                if (cy >= top - 22 && cy < bottom) {
                    int by = Math.max(cy + 3, top), bh = Math.min(cy + 19, bottom) - by;
                    hits.add(new Hit(bx, by, 18, bh, () -> { Friends.accept(r.uuid()); say("You and " + r.name() + " are now friends", false); }));
                    hits.add(new Hit(bx + 22, by, 18, bh, () -> Friends.decline(r.uuid())));
                }
                cy += 25;
            }
        }

        // Makes the GROUPS heading appear once, and only when at least one group chat exists.
        boolean anyGroup = false;
        for (Friends.Chat c : Friends.chats()) {
            if (!c.group()) continue;
            if (!anyGroup) { cy = label(g, "GROUPS", x, cy); anyGroup = true; }
            cy = row(g, mx, my, x, cy, w, top, bottom, c.id(), c.name(), c.members() + " people", BLUE, c.unread(), true);
        }

        cy = label(g, "FRIENDS", x, cy);
        if (Friends.friends().isEmpty()) {
            UI.text(g, "No friends yet", x + 2, cy + 2, FAINT);
            cy += 16;
        }
        for (Friends.Friend f : Friends.friends()) {
            // Friend rows use the DM chat id, so selection and unread counts line up with
            // Friends.chat and with open.
            String id = Friends.dmId(f.uuid());
            Friends.Chat c = Friends.chat(id);
            cy = row(g, mx, my, x, cy, w, top, bottom, id, f.name(), f.status(),
                    f.online() ? GREEN : 0xFF4B5563, c == null ? 0 : c.unread(), f.online());
        }

        if (!Friends.outgoing().isEmpty()) {
            cy = label(g, "SENT", x, cy);
            for (Friends.Request r : Friends.outgoing()) {
                UI.text(g, Friends.fit(r.name() + "  waiting", w - 6), x + 4, cy + 2, FAINT);
                cy += 13;
            }
        }

        g.disableScissor();
        // cy + listScroll is the unscrolled content bottom; content ending at 300 with bottom at
        // 250 gives listMax 50. The clamp after it handles a list that has shrunk.
        listMax = Math.max(0, cy + (int) listScroll - bottom);
        listScroll = Math.max(0, Math.min(listMax, listScroll));

        // ===== add a friend, pinned at the bottom =====
        int ay = y + h - 30;
        // The note shows only within 5 seconds of say; after that the plain label returns.
        String shown = !note.isEmpty() && System.currentTimeMillis() - noteAt <= 5000 ? note : "";
        if (!shown.isEmpty()) UI.text(g, Friends.fit(shown, w), x + 2, ay, noteBad ? RED : GREEN);
        else UI.text(g, "Add a friend", x + 2, ay, FAINT);
        input(g, x, ay + 11, w, addName, "Minecraft name", addFocused);
        hits.add(new Hit(x, ay + 11, w, 18, () -> addFocused = true));
    }

    /**
     * Returns the y for the next element, 15 px lower.
     */
    private int label(GuiGraphicsExtractor g, String s, int x, int y) {
        UI.scaled(g, UI.b(s), x + 2, y + 4, 0.8f, FAINT);
        return y + 15;
    }

    /**
     * Draws one 26-px conversation row and returns y + 29, leaving a 3 px gap. The fill is the
     * selected colour first, then hover, then plain.
     */
    private int row(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int top, int bottom,
                    String id, String title, String sub, int dot, int unread, boolean bright) {
        boolean on = id.equals(open);
        boolean hov = inside(mx, my, x, y, w, 26) && my >= top && my < bottom;
        Render2D.round(g, x, y, w, 26, 4, on ? CARD_ON : hov ? CARD_HOVER : CARD);
        Render2D.round(g, x + 6, y + 10, 6, 6, 3, dot);

        // The title loses 18 px of width when an unread badge is drawn.
        int tw = w - 22 - (unread > 0 ? 18 : 0);
        UI.bold(g, Friends.fit(title, tw), x + 17, y + 4, bright ? TEXT : MUTED);
        // The subtitle is drawn at 0.85 scale, so its fit width is divided by 0.85 to fill the
        // same pixels; tw = 100 allows 117.
        UI.scaled(g, UI.t(Friends.fit(sub, (int) (tw / 0.85f))), x + 17, y + 15, 0.85f,
                bright && dot == GREEN ? GREEN : FAINT);

        if (unread > 0) {
            String n = unread > 9 ? "9+" : String.valueOf(unread);
            Render2D.round(g, x + w - 19, y + 6, 14, 14, 7, RED);
            UI.centerBold(g, n, x + w - 12, y + 9, TEXT);
        }
        if (y >= top - 26 && y < bottom)
            hits.add(new Hit(x, Math.max(y, top), w, Math.min(y + 26, bottom) - Math.max(y, top), () -> {
                // Selecting a conversation moves focus to the message box and jumps the chat to
                // its newest lines.
                open = id; addFocused = false; chatScroll = 0;
            }));
        return y + 29;
    }

    private void input(GuiGraphicsExtractor g, int x, int y, int w, String value, String hint, boolean focused) {
        Render2D.round(g, x, y, w, 18, 4, 0x33000000);
        Render2D.border(g, x, y, w, 18, 4, focused ? 0xCC3B82F6 : 0x1FFFFFFF);
        // The caret toggles every 500 ms.
        boolean caret = focused && System.currentTimeMillis() / 500 % 2 == 0;
        if (value.isEmpty() && !focused) {
            UI.text(g, Friends.fit(hint, w - 10), x + 6, y + 5, FAINT);
        } else {
            String s = value;
            while (UI.w(s) > w - 14 && s.length() > 1) s = s.substring(1);
            UI.text(g, s + (caret ? "|" : ""), x + 6, y + 5, TEXT);
        }
    }

    // ===== right: the open conversation =====

    private void right(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h) {
        // A conversation counts as present if either a chat record or a DM friend resolves for
        // open.
        Friends.Chat chat = open == null ? null : Friends.chat(open);
        Friends.Friend friend = open == null ? null : Friends.friendOfDm(open);
        if (open == null || (chat == null && friend == null)) {
            UI.centerBold(g, "Pick a friend or a group", x + w / 2, y + h / 2 - 10, TEXT);
            UI.center(g, "Make groups in the launcher's Friends page", x + w / 2, y + h / 2 + 4, FAINT);
            return;
        }

        boolean group = chat != null && chat.group();
        // Title order: group name, then friend name, then chat name.
        String title = group ? chat.name() : friend != null ? friend.name() : chat.name();
        UI.bold(g, Friends.fit(title, w - 4), x + 2, y + 2, TEXT);
        String sub = group ? chat.members() + " people" : friend != null ? friend.status() : "";
        UI.scaled(g, UI.t(Friends.fit(sub, w)), x + 2, y + 13, 0.85f,
                friend != null && friend.online() ? GREEN : FAINT);
        g.fillGradient(x, y + 25, x + w, y + 26, CARD, CARD);

        if (chat != null && chat.unread() > 0 && System.currentTimeMillis() - readAt > 2500) {
            readAt = System.currentTimeMillis();
            Friends.read(open);
        }

        // One rendered line; a negative indent marks a centered system line.
        record Line(String text, int color, boolean bold, int indent, int gap) {}

        List<Line> lines = new ArrayList<>();
        String prevFrom = ""; long prevAt = 0;
        for (Friends.Msg m : Friends.messages(open)) {
            // A system line (null sender) clears prevFrom, so the next message always gets a
            // header.
            if (m.from() == null) { lines.add(new Line(m.text(), FAINT, false, -1, 5)); prevFrom = ""; continue; }
            boolean mine = m.from().equals(Friends.me());
            // A header is added when the sender changes or more than 5 minutes have passed; two
            // messages 3 minutes apart from one sender share a header.
            if (!m.from().equals(prevFrom) || m.at() - prevAt > 5 * 60_000) {
                String who = mine ? "You" : m.fromName() == null ? "Unknown" : m.fromName();
                lines.add(new Line(who + "  " + CLOCK.format(Instant.ofEpochMilli(m.at())), mine ? 0xFF60A5FA : TEXT, true, 0, 6));
            }
            for (String part : wrap(m.text(), w - 12)) lines.add(new Line(part, MUTED, false, 0, 0));
            prevFrom = m.from(); prevAt = m.at();
        }

        int top = y + 30, bottom = y + h - 24;
        // Each line takes 10 px plus its gap.
        int total = 0; for (Line l : lines) total += 10 + l.gap();
        chatMax = Math.max(0, total - (bottom - top));
        chatScroll = Math.max(0, Math.min(chatMax, chatScroll));

        g.enableScissor(x, top, x + w, bottom);
        if (lines.isEmpty()) UI.center(g, "No messages yet. Say hi!", x + w / 2, (top + bottom) / 2 - 4, FAINT);
        // Lines are laid out bottom-up from the content bottom, pushed down by chatScroll, so
        // scroll 0 shows the newest line. Short content starts at top + total; with total = 40 the
        // stack ends exactly at top.
        int cy = Math.min(bottom, top + total) + (int) chatScroll;
        for (int i = lines.size() - 1; i >= 0; i--) {
            Line l = lines.get(i);
            cy -= 10;
            // Only lines touching the band are drawn; the scissor trims partial ones.
            if (cy < bottom && cy > top - 10) {
                if (l.indent() < 0) UI.center(g, Friends.fit(l.text(), w - 8), x + w / 2, cy, l.color());
                else if (l.bold()) UI.bold(g, l.text(), x + 4, cy, l.color());
                else UI.text(g, l.text(), x + 4, cy, l.color());
            }
            // The gap is subtracted after drawing, so it sits above its line.
            cy -= l.gap();
        }
        g.disableScissor();

        // The message box shows focus whenever the add field doesn't.
        input(g, x, y + h - 18, w, message, "Message " + title, !addFocused);
        hits.add(new Hit(x, y + h - 18, w, 18, () -> addFocused = false));
    }

    /**
     * Greedy word wrap by pixel width. A word wider than width flushes the current line and is cut
     * into the longest prefixes that fit, each at least one character.
     */
    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            while (UI.w(word) > width) {
                if (line.length() > 0) { out.add(line.toString()); line.setLength(0); }
                int end = word.length();
                while (end > 1 && UI.w(word.substring(0, end)) > width) end--;
                out.add(word.substring(0, end));
                word = word.substring(end);
            }
            String next = line.length() == 0 ? word : line + " " + word;
            if (UI.w(next) > width) { out.add(line.toString()); line.setLength(0); line.append(word); }
            else { line.setLength(0); line.append(next); }
        }
        // Always returns at least one line, so an empty text still takes a row.
        if (line.length() > 0 || out.isEmpty()) out.add(line.toString());
        return out;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return Render2D.inside(mx, my, x, y, w, h);
    }

    // ===== input =====

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubled) {
        if (e.button() != 1 /* left */) return false;
        // Searches in reverse so areas added later, drawn on top, take the click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (inside(e.x(), e.y(), hit.x(), hit.y(), hit.w(), hit.h())) {
                hit.click().run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double h, double v) {
        int w = Math.min(width - 24, 560);
        int px = (width - w) / 2, lw = Math.min(170, w * 2 / 5);
        // Wheel events go to whichever side of the divider the pointer is on, 18 px per notch. The
        // chat adds v because its scroll is measured up from the newest line.
        if (x < px + lw + 4) listScroll = Math.max(0, Math.min(listMax, listScroll - v * 18.0));
        else chatScroll = Math.max(0, Math.min(chatMax, chatScroll + v * 18.0));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        if (!e.isAllowedChatCharacter()) return false;
        String c = e.codepointAsString();
        if (addFocused) {
            // The name field accepts up to 16 word characters.
            if (addName.length() < 16 && c.matches("\\w")) addName += c;
        } else if (open != null && message.length() < 500) {
            message += c;
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        int key = e.key();
        if (key == 41 /* escape */) { onClose(); return true; }
        if (key == 43 /* tab */) { addFocused = !addFocused; return true; }
        if (key == 42 /* backspace */) {
            if (addFocused) { if (!addName.isEmpty()) addName = addName.substring(0, addName.length() - 1); }
            else if (!message.isEmpty()) message = message.substring(0, message.length() - 1);
            return true;
        }
        // V with left or right control: paste
        if (key == 25 && (Compat.isKeyDown(224) || Compat.isKeyDown(228))) {
            // Line breaks and section signs in the clipboard become spaces.
            String clip = minecraft.keyboardHandler.getClipboard().replaceAll("[\\r\\n\\u00a7]", " ");
            // For the name field, non-word characters are removed and the result is cut to 16;
            // message text is cut to 500.
            if (addFocused) addName = (addName + clip.replaceAll("\\W", "")).substring(0, Math.min(16, (addName + clip.replaceAll("\\W", "")).length()));
            else if (open != null) message = (message + clip).substring(0, Math.min(500, (message + clip).length()));
            return true;
        }
        // enter or keypad enter
        if (key != 40 && key != 88) return true;

        if (addFocused) {
            String who = addName.trim();
            // Names shorter than 3 characters are ignored. The success note shows at once, and the
            // error callback may replace it later.
            if (who.length() >= 3) {
                Friends.add(who, err -> say(err, true));
                say("Request sent to " + who, false);
                addName = "";
            }
        } else if (open != null && !message.trim().isEmpty()) {
            // Sends the trimmed text, clears the box and returns the view to the newest line.
            Friends.send(open, message.trim(), err -> say(err, true));
            message = "";
            chatScroll = 0;
        }
        return true;
    }

    @Override
    public void onClose() { Friends.openChat = null; minecraft.gui.setScreen(parent); }

    /**
     * The game keeps running behind this screen.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
