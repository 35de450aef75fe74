/*
 * Counts mouse clicks for the CPS module. MouseHandlerMixin reports every button press made with
 * no screen open; ModuleManager.tick advances the counter's clock once per client tick, and a
 * click is forgotten 20 ticks (one second of game time) after it was made.
 */
package net.pridevan.modules;

import java.util.ArrayDeque;

public final class ClickCounter {
    private ClickCounter() {}

    /** Mouse button numbers as the game's MouseButtonInfo gives them. */
    public static final int LEFT = 1, RIGHT = 3;

    private static int now;
    /** Each entry is {tick, button}, oldest first. */
    private static final ArrayDeque<int[]> clicks = new ArrayDeque<>();

    public static void click(int button) {
        clicks.add(new int[]{now, button});
    }

    public static void tick() {
        now++;
        while (!clicks.isEmpty() && clicks.peek()[0] <= now - 20) clicks.poll();
    }

    /** Presses of this button within the last second. */
    public static int cps(int button) {
        int n = 0;
        for (int[] c : clicks) if (c[1] == button) n++;
        return n;
    }
}
