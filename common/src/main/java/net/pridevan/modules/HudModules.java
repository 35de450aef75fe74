/*
 * The small HUD readouts of the mod menu: FPS, CPS, keystrokes, coordinates, ping, clock, armor,
 * potions, speed, memory, server, day and totems. Each is a Text module: text() builds what it
 * shows from the game's state (rows split by newlines), or answers null when there is nothing to
 * show, which hides it on the HUD; the HUD editor then draws the module's name in its place.
 */
package net.pridevan.modules;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.pridevan.compat.Compat;
import net.pridevan.module.HudModule;

/**
 * Only holds the nested module classes; the private constructor keeps it from being instantiated.
 */
public final class HudModules {
    private HudModules() {}

    /** A HUD module that shows the text it builds each frame. */
    abstract static class Text extends HudModule {
        Text(String id, String name, String description, String tag, boolean on, double x, double y) {
            super(id, name, description, tag, on, x, y);
        }

        /** What to show now, or null for nothing. */
        abstract String text();

        /**
         * Each call builds the text anew, and render builds it again, so text() has to be free of
         * side effects and cheap enough to run several times a frame.
         */
        @Override
        public boolean hidden() { return text() == null; }

        @Override
        public void render(GuiGraphicsExtractor g, boolean preview) {
            // Read once so that the null check and the drawn string come from the same call; two
            // calls could disagree if the player left the world between them.
            String t = text();
            line(g, t != null ? t : name);
        }
    }

    public static class Fps extends Text {
        public Fps() {
            super("fps", "FPS", "Shows your frames per second.", "FPS", true, 0.005, 0.01);
        }

        @Override
        String text() { return "FPS: " + mc.getFps(); }
    }

    public static class Cps extends Text {
        public Cps() {
            super("cps", "CPS", "Shows your left and right clicks per second.", "CPS", true, 0.005, 0.04);
        }

        @Override
        String text() {
            // Left count first, then right: three left presses and none right in the last second
            // read "CPS: 3 | 0".
            return "CPS: " + ClickCounter.cps(ClickCounter.LEFT) + " | " + ClickCounter.cps(ClickCounter.RIGHT);
        }
    }

    public static class Keystrokes extends Text {
        public Keystrokes() {
            super("keystrokes", "Keystrokes", "Shows which movement keys and mouse buttons you are holding.",
                  "KEYS", false, 0.005, 0.75);
        }

        /** A held key is shown in brackets. */
        private static String key(String label, KeyMapping k) {
            // A released key is padded with spaces to the same three-character width as a held
            // "[W]", so the rows keep their width as keys go up and down.
            return k.isDown() ? "[" + label + "]" : " " + label + " ";
        }

        @Override
        String text() {
            var o = mc.options;
            // Four spaces push W to the same character column as S in the row below (A's block, a
            // space, then S's block), counted in characters, not pixels.
            return "    " + key("W", o.keyUp) + "\n"
                    + key("A", o.keyLeft) + " " + key("S", o.keyDown) + " " + key("D", o.keyRight) + "\n"
                    + key("LMB", o.keyAttack) + " " + key("RMB", o.keyUse);
        }
    }

    public static class Coords extends Text {
        public Coords() {
            super("coords", "Coordinates", "Shows the block you are standing on.", "XYZ", true, 0.005, 0.07);
        }

        @Override
        String text() {
            // With no player (no world loaded) the module hides.
            if (mc.player == null) return null;
            // Flooring before the cast names the block actually stood in: x = -0.5 gives -1, where
            // a plain cast would give 0.
            return "XYZ: " + (int) Math.floor(mc.player.getX()) + " " + (int) Math.floor(mc.player.getY())
                    + " " + (int) Math.floor(mc.player.getZ());
        }
    }

    public static class Ping extends Text {
        public Ping() {
            super("ping", "Ping", "Shows your ping to the server you are playing on.", "PING", true, 0.005, 0.10);
        }

        /** Singleplayer has no ping, so the module hides there. */
        @Override
        String text() {
            var server = mc.getCurrentServer();
            return server == null ? null : "Ping: " + server.ping + " ms";
        }
    }

    public static class Clock extends Text {
        private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

        public Clock() {
            super("clock", "Clock", "Shows the time on your computer.", "TIME", false, 0.005, 0.20);
        }

        /**
         * LocalTime.now() uses the system's default time zone, and HH is a 24-hour clock, so a
         * quarter past two in the afternoon reads 14:15.
         */
        @Override
        String text() { return LocalTime.now().format(HH_MM); }
    }

    public static class Armor extends Text {
        /**
         * Head to feet, which is also the order of the rows shown.
         */
        private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

        public Armor() {
            super("armor", "Armor", "Lists the armor you are wearing.", "ARM", true, 0.88, 0.01);
        }

        @Override
        String text() {
            if (mc.player == null) return null;
            StringBuilder b = new StringBuilder();
            for (EquipmentSlot s : SLOTS) {
                ItemStack st = mc.player.getItemBySlot(s);
                // Empty slots are skipped, and the newline goes before every name but the first,
                // so there is no trailing blank row.
                if (!st.isEmpty()) b.append(b.isEmpty() ? "" : "\n").append(st.getHoverName().getString());
            }
            // Wearing nothing at all hides the module rather than showing an empty box.
            return b.isEmpty() ? null : b.toString();
        }
    }

    public static class Potions extends Text {
        public Potions() {
            super("potions", "Potion Effects", "Lists your active effects with the time they have left.",
                  "POT", true, 0.88, 0.15);
        }

        @Override
        String text() {
            // No player, or no active effects, hides the module.
            if (mc.player == null || mc.player.getActiveEffects().isEmpty()) return null;
            StringBuilder b = new StringBuilder();
            for (MobEffectInstance e : mc.player.getActiveEffects()) {
                // Duration is in ticks: 900 ticks read 0:45.
                int secs = Math.max(0, e.getDuration()) / 20;
                // A negative duration counts as 0:00; amplifier 0 (level one) adds no number, and
                // amplifier 1 adds " 2", so amplifier 1 with 900 ticks left ends in " 2 0:45".
                b.append(b.isEmpty() ? "" : "\n").append(e.getName())
                        .append(e.getAmplifier() > 0 ? " " + (e.getAmplifier() + 1) : "")
                        .append(' ').append(secs / 60).append(':').append(String.format("%02d", secs % 60));
            }
            return b.toString();
        }
    }

    public static class Speed extends Text {
        public Speed() {
            super("speed", "Speed", "Shows how fast you are moving, in blocks per second.", "SPD", false, 0.005, 0.23);
        }

        @Override
        String text() {
            // xo and zo are the position one tick earlier; vertical motion is left out, so falling
            // reads 0. A step of 0.3 blocks in one tick reads "Speed: 6.00 m/s", with Locale.ROOT
            // keeping the decimal point a dot.
            if (mc.player == null) return null;
            // Horizontal distance moved in the last tick, times 20 ticks a second.
            double bps = Math.hypot(mc.player.getX() - mc.player.xo, mc.player.getZ() - mc.player.zo) * 20;
            return String.format(Locale.ROOT, "Speed: %.2f m/s", bps);
        }
    }

    public static class Memory extends Text {
        public Memory() {
            super("memory", "Memory", "Shows how much memory the game is using.", "MEM", false, 0.005, 0.26);
        }

        @Override
        String text() {
            Runtime r = Runtime.getRuntime();
            // Shifting right by 20 turns bytes into whole mebibytes, rounding down.
            long used = (r.totalMemory() - r.freeMemory()) >> 20, max = r.maxMemory() >> 20;
            // Integer division: 512 used of 2048 gives 512*100/2048 = 25, shown as "Memory: 25%
            // 512/2048 MB".
            return "Memory: " + used * 100 / max + "% " + used + "/" + max + " MB";
        }
    }

    public static class Server extends Text {
        public Server() {
            super("server", "Server", "Shows the server you are playing on.", "SRV", false, 0.005, 0.29);
        }

        @Override
        String text() {
            // Outside a world there is no server to name, so the module hides.
            if (mc.level == null) return null;
            var server = mc.getCurrentServer();
            // A remote server shows its address, an integrated world shows "Singleplayer", and
            // anything else hides the module.
            return server != null ? "Server: " + server.ip : mc.hasSingleplayerServer() ? "Singleplayer" : null;
        }
    }

    public static class Day extends Text {
        public Day() {
            super("day", "Day Counter", "Shows which in-game day it is.", "DAY", false, 0.005, 0.32);
        }

        /**
         * With a day time of 30000, 30000/24000 + 1 = 2, so the readout is "Day 2"; the first
         * 24000 ticks read "Day 1".
         */
        @Override
        String text() {
            // A day lasts 24000 ticks; the world starts on day 1.
            return mc.level == null ? null : "Day " + (Compat.dayTime(mc.level) / 24000 + 1);
        }
    }

    public static class Totems extends Text {
        public Totems() {
            super("totems", "Totem Counter", "Shows how many Totems of Undying you carry.", "TOT", false, 0.88, 0.35);
        }

        @Override
        String text() {
            // countItem adds up every stack in the inventory; carrying none still shows "Totems:
            // 0", so this module only hides without a player.
            return mc.player == null ? null : "Totems: " + mc.player.getInventory().countItem(Items.TOTEM_OF_UNDYING);
        }
    }
}
