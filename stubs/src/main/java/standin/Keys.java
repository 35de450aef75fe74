/*
 * Stand-in plumbing: the named keys the console can press, each with its SDL scancode (what the
 * 001 code and KeyEvent.key() use) and its GLFW key code (what the 002 code uses).
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public final class Keys {
    private static final Map<String, int[]> KEYS = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) put(String.valueOf(c), 4 + c - 'a', 'A' + c - 'a');
        for (int n = 1; n <= 9; n++) put(String.valueOf(n), 29 + n, '0' + n);
        put("0", 39, '0');
        put("enter", 40, 257);
        put("esc", 41, 256);
        put("backspace", 42, 259);
        put("tab", 43, 258);
        put("space", 44, 32);
        put("f1", 58, 290);
        put("kpenter", 88, 335);
        put("lctrl", 224, 341);
        put("lshift", 225, 340);
        put("lalt", 226, 342);
        put("rctrl", 228, 345);
        put("rshift", 229, 344);
        put("ralt", 230, 346);
    }

    private Keys() {
    }

    private static void put(String name, int scancode, int keyCode) {
        KEYS.put(name, new int[] {scancode, keyCode});
    }

    private static int[] get(String name) {
        int[] k = KEYS.get(name);
        if (k == null) throw new IllegalArgumentException("unknown key: " + name);
        return k;
    }

    public static int scancode(String name) {
        return get(name)[0];
    }

    public static int keyCode(String name) {
        return get(name)[1];
    }
}
