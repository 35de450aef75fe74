/*
 * Stand-in (not the game): the record of one drawn frame. The game has pixels; this stand-in has
 * none, so every draw call keeps its real math and then writes what it drew here: each string with
 * its position after the pose, and a count (with a short detail line) of every other thing
 * submitted, so a frame can be printed as text and read by tests. The print lists the texts, then
 * the detail lines of the kinds that tell what the frame shows (LISTED and every "sky.*"), then
 * the counts.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Frame {
    public record Text(String text, int x, int y, int color) {
    }

    /** Kinds whose detail lines print (with every "sky.*"); the rest only count. */
    private static final Set<String> LISTED = Set.of("blit", "fov", "hurtBob", "lightmap", "fire", "cape", "elytra",
            "model", "draw", "open");

    /** The frame being drawn now; {@link #begin()} starts a new one. */
    public static Frame current = new Frame();

    public final List<Text> texts = new ArrayList<>();
    public final List<String> events = new ArrayList<>();
    public final Map<String, Integer> counts = new TreeMap<>();

    /** Starts a new frame and answers the one that was being drawn. */
    public static Frame begin() {
        Frame done = current;
        current = new Frame();
        return done;
    }

    public static void text(String s, float x, float y, int color) {
        current.texts.add(new Text(s, Math.round(x), Math.round(y), color));
        count("text", 1);
    }

    /** Counts one thing of this kind and keeps its detail line. */
    public static void record(String kind, String detail) {
        current.events.add(kind + " " + detail);
        count(kind, 1);
    }

    public static void count(String kind, int n) {
        current.counts.merge(kind, n, Integer::sum);
    }

    public int count(String kind) {
        return counts.getOrDefault(kind, 0);
    }

    /** True when a drawn string contains this text. */
    public boolean shows(String s) {
        return texts.stream().anyMatch(t -> t.text().contains(s));
    }

    public Text find(String s) {
        return texts.stream().filter(t -> t.text().contains(s)).findFirst().orElse(null);
    }

    public boolean has(String kind, String detailPart) {
        return events.stream().anyMatch(e -> e.startsWith(kind + " ") && e.contains(detailPart));
    }

    public String print() {
        StringBuilder b = new StringBuilder();
        for (Text t : texts) {
            b.append("text \"").append(t.text()).append("\" @ ").append(t.x()).append(',').append(t.y())
                    .append(String.format(" #%08X", t.color())).append('\n');
        }
        // Images are few and tell what a screen shows, so each blit is listed with its place; so
        // are the few lines that tell the frame's state. The rest (fills, vertices, ...) only count.
        events.stream().filter(e -> LISTED.contains(e.substring(0, e.indexOf(' '))) || e.startsWith("sky."))
                .forEach(e -> b.append(e.strip()).append('\n'));
        counts.forEach((k, v) -> b.append(k).append(" x").append(v).append('\n'));
        return b.toString();
    }
}
