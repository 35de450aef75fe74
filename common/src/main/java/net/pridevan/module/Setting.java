/*
 * One adjustable value of a module, shown as a row on the module's settings page. Each kind
 * keeps its default so the page's Reset button can restore it; Config saves and loads the value
 * by id. Bool is a switch, Slider a number snapped to its step inside min..max, Mode an index into
 * a list of named options, and Action a button that runs code (it holds no value).
 */
package net.pridevan.module;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public abstract class Setting<T> {
    public final String id;
    public final String name;
    private final T def;
    private T value;

    protected Setting(String id, String name, T def) {
        this.id = id;
        this.name = name;
        this.def = def;
        this.value = def;
    }

    public T get() { return value; }

    public void set(T v) { value = v; }

    public void reset() { set(def); }

    public static class Bool extends Setting<Boolean> {
        public Bool(String id, String name, boolean def) { super(id, name, def); }

        public void toggle() { set(!get()); }
    }

    public static class Slider extends Setting<Double> {
        public final double min, max, step;
        private final String suffix;

        public Slider(String id, String name, double def, double min, double max, double step, String suffix) {
            super(id, name, def);
            this.min = min;
            this.max = max;
            this.step = step;
            this.suffix = suffix;
        }

        /** Clamps to min..max and snaps to the nearest step counted from min. */
        @Override
        public void set(Double v) {
            double s = min + Math.round((Math.max(min, Math.min(max, v)) - min) / step) * step;
            // Rounding to 6 places drops float noise such as 0.30000000000000004.
            super.set(Math.round(Math.min(max, s) * 1e6) / 1e6);
        }

        /** Position of the value between min (0) and max (1). */
        public double fraction() { return (get() - min) / (max - min); }

        /** The value with as many decimals as the step needs, then the suffix: "0.30", "4.0x". */
        public String display() {
            String f = step >= 1 ? "%.0f" : step >= 0.1 ? "%.1f" : "%.2f";
            return String.format(Locale.ROOT, f, get()) + suffix;
        }
    }

    public static class Mode extends Setting<Integer> {
        private final String[] options;

        public Mode(String id, String name, int def, String... options) {
            super(id, name, def);
            this.options = options;
        }

        /** Indexes outside the option list are ignored (a config from an older version). */
        @Override
        public void set(Integer i) {
            if (i >= 0 && i < options.length) super.set(i);
        }

        public String current() { return options[get()]; }

        /** Steps to the next (+1) or previous (-1) option, wrapping at both ends. */
        public void cycle(int dir) { set(Math.floorMod(get() + dir, options.length)); }
    }

    public static class Action extends Setting<Void> {
        public final Supplier<String> label;
        public final Runnable run;
        /** While true the button shows lockedLabel with a star and takes no clicks. */
        public BooleanSupplier locked = () -> false;
        public String lockedLabel = "";

        public Action(String id, String name, Supplier<String> label, Runnable run) {
            super(id, name, null);
            this.label = label;
            this.run = run;
        }
    }
}
